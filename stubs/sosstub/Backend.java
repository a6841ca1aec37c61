/*
 * Stand-in for the SOS app's backend HTTP JSON API, used by the tests and the start command.
 * All state is kept in memory. The app reaches it through the JVM's proxy settings:
 * http.proxyHost/Port -> 127.0.0.1:18080 (plain HTTP, any host name), https.proxyHost/Port ->
 * 127.0.0.1:18443, a CONNECT relay to the HTTPS server on 127.0.0.1:18444 (certificate for the app's
 * API hosts from stubs/stub.p12). Calls are dispatched by the last path segment, ignoring case; "/signalr/"
 * paths go to ChatHub and "*.png" paths get a placeholder image. The API answers over TLS only: plain HTTP
 * gets the placeholder image and nothing else.
 */
package sosstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
    /** Invoice mails recorded by GetInvoiceMail: {email, amount, discount}. Nothing is sent. */
    public static final List<JSONObject> mails = Collections.synchronizedList(new ArrayList<>());

    private static final String JSON = "application/json; charset=utf-8";
    private static final String IMAGE = "http://images.example/placeholder.png";
    private static final String CHAT = "Chat", REQUEST = "Service_Request";
    private static final Map<Integer, String> STATUS =
            Map.of(1, "Requested", 2, "Accepted", 3, "Invoice generated", 6, "Denied");
    private static final String[] BANK_FIELDS =
            {"bankname", "branchname", "accountno", "swiftcode", "branchadd", "routingno"};

    // All state below is guarded by the Backend class lock (answer() is static synchronized).
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final List<Txn> txns = new ArrayList<>();
    private static final Map<String, Invoice> invoices = new LinkedHashMap<>();
    private static final List<Msg> msgs = new ArrayList<>();
    private static final Map<String, JSONObject> banks = new HashMap<>();
    private static int userSeq, txnSeq, invoiceSeq = 1000;
    private static boolean started;
    private static byte[] png;

    private record User(String id, String fullname, String email, String phone, String password,
                        String usertype, String service, String subservice) {}

    private record Txn(String id, String userid, String name, String email, String phone, String service,
                       String subservice, String amount, String date, String address) {}

    private static final class Invoice {
        final String id, userid, providerid, service, subservice, date = LocalDate.now().toString();
        String amount, discount = "0";
        int status = 1;

        Invoice(String id, String userid, String providerid, String service, String subservice, String amount) {
            this.id = id; this.userid = userid; this.providerid = providerid;
            this.service = service; this.subservice = subservice; this.amount = amount;
        }

        boolean hasParty(String id) { return userid.equals(id) || providerid.equals(id); }
    }

    private static final class Msg {
        final String type, from, to, text, invoice;
        boolean read;

        Msg(String type, String from, String to, String text, String invoice) {
            this.type = type; this.from = from; this.to = to; this.text = text; this.invoice = invoice;
        }
    }

    private Backend() {}

    /** Starts the HTTP server, the HTTPS server and the CONNECT relay; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        try {
            png = makePng();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 18444), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : List.of(http, https)) {
                server.createContext("/", Backend::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            ServerSocket relay = new ServerSocket(18443, 50, InetAddress.getByName("127.0.0.1"));
            daemon(() -> acceptLoop(relay, Backend::tunnel));
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the backend stand-in", e);
        }
    }

    // ---- HTTP plumbing ----

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String type = JSON;
            int code = 200;
            byte[] body;
            try {
                URI uri = ex.getRequestURI();
                String path = Objects.toString(uri.getPath(), ""), lower = path.toLowerCase(Locale.ROOT);
                String trimmed = path.replaceAll("/+$", ""), op = trimmed.substring(trimmed.lastIndexOf('/') + 1);
                Map<String, String> query = parseQuery(uri.getRawQuery());
                if (lower.endsWith(".png")) {
                    type = "image/png";
                    body = png;
                } else if (!(ex instanceof HttpsExchange)) {
                    code = 403;
                    body = "{\"status\":0}".getBytes(UTF_8);
                } else if (lower.contains("/signalr/")) {
                    body = ChatHub.http(op, query).getBytes(UTF_8);
                } else {
                    String text = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
                    JSONObject in = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                    for (Map.Entry<String, String> e : query.entrySet()) in.put(e.getKey(), e.getValue());
                    String out = answer(op.toLowerCase(Locale.ROOT), in);
                    if (out == null) code = 404;
                    body = Objects.toString(out, "{\"status\":0}").getBytes(UTF_8);
                }
            } catch (Exception e) {
                e.printStackTrace();
                type = JSON;
                code = 500;
                body = "{\"status\":0}".getBytes(UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return query;
    }

    // ---- the API ----

    /** Answers one call (query parameters and JSON body merged in {@code in}); null when the call is unknown. */
    private static synchronized String answer(String op, JSONObject in) throws JSONException {
        String id = in.optString("id");
        JSONObject out = switch (op) {
            case "postregistration" -> register(in);
            case "login.php" -> login(in);
            case "getmemberpartialinfo" -> memberInfo(users.get(id));
            case "postmembertransactiondata" -> postTransaction(in);
            case "getproviderbyservice" -> providers(in);
            case "postinsertserviceacceptanceinfo" -> book(in);
            case "getservicehistory" -> history(id);
            case "getservicedetails" -> details(partyInvoice(in));
            case "getserviceacceptance" -> accept(in);
            case "postprovideracceptance" -> providerMessage(in);
            case "postgenerateinvoice" -> generateInvoice(in);
            case "getfinalservicedetails" -> finalDetails(partyInvoice(in));
            case "getlastsendmessage" -> lastMessages(id, in.optString("service_type"));
            case "getunreadmsgcnt" -> unread(id, CHAT, false);
            case "getnotificationcnt" -> unread(id, REQUEST, false);
            case "getunreadmsgupdate" -> unread(id, CHAT, true);
            case "getnotificationupdate" -> unread(id, REQUEST, true);
            case "getprivatemsg" -> privateMessages(in.optString("toid"), in.optString("frid"));
            case "postinsertchatusermessage" -> postChat(in);
            case "getlastjobinfo" -> lastJob(latestInvoice(id));
            case "getservicebyid" -> servicesOf(id, in.optString("serviceref").trim());
            case "getjobinfo" -> jobInfo(latestTxn(id, in.optString("service"), in.optString("subservice")));
            case "gettransactioninfo" -> transactions(id);
            case "postproviderbankdetails" -> postBank(in);
            case "getproviderbankdetailsbyid" -> data(banks.containsKey(id) ? List.of(banks.get(id)) : List.of());
            case "getlastinvoiceid" -> lastInvoice(latestInvoice(in.optString("userid")));
            case "getmembertransactioninfobyinvoiceid" -> invoiceMember(invoices.get(id));
            case "getinvoicemail" -> mail(in);
            default -> null;
        };
        return out == null ? null : out.toString();
    }

    private static JSONObject register(JSONObject in) throws JSONException {
        if (anyBlank(in, "fullname", "email", "phone", "password")) return fail("All fields are required");
        String email = in.optString("email").trim();
        for (User u : users.values()) if (u.email().equalsIgnoreCase(email)) return fail("Email already registered");
        String id = String.valueOf(++userSeq);
        users.put(id, new User(id, in.optString("fullname"), email, in.optString("phone"), in.optString("password"),
                or(in.optString("usertype"), "user"), in.optString("service"), in.optString("subservice")));
        return status(1).put("id", id);
    }

    private static JSONObject login(JSONObject in) throws JSONException {
        String email = in.optString("email").trim(), password = in.optString("password");
        for (User u : users.values())
            if (u.email().equalsIgnoreCase(email) && u.password().equals(password))
                return status(1).put("id", u.id()).put("usertype", u.usertype()).put("fullname", u.fullname());
        return fail("Invalid email or password");
    }

    private static JSONObject memberInfo(User u) throws JSONException {
        return data(u == null ? List.of() : List.of(obj("fullname", u.fullname(), "email", u.email(),
                "phone", u.phone())));
    }

    private static JSONObject postTransaction(JSONObject in) throws JSONException {
        String userid = in.optString("userid");
        if (!users.containsKey(userid)) return refuse("TRY AGAIN", "TRY AGAIN", "Unknown user, please sign in again");
        if (anyBlank(in, "name", "email", "phone", "amount", "date", "address"))
            return refuse("TRY AGAIN", "TRY AGAIN", "Name, email, phone, amount, date and address are all required");
        txns.add(new Txn("T" + ++txnSeq, userid, in.optString("name"), in.optString("email"), in.optString("phone"),
                in.optString("service"), in.optString("subservice"), in.optString("amount"), in.optString("date"),
                in.optString("address")));
        return status(1);
    }

    private static JSONObject providers(JSONObject in) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (User p : users.values())
            if (isProvider(p) && same(p.service(), in.optString("service"))
                    && same(p.subservice(), in.optString("subservice")))
                rows.add(obj("providerid", p.id(), "fullname", p.fullname(), "email", p.email(), "phone", p.phone(),
                        "offervalue", in.optString("amount"), "servicename", p.service(), "subservice", p.subservice(),
                        "image", IMAGE));
        return data(rows);
    }

    private static JSONObject book(JSONObject in) throws JSONException {
        User user = users.get(in.optString("userid")), provider = users.get(in.optString("providerid"));
        if (user == null || provider == null || !isProvider(provider)) return status(0);
        String service = or(in.optString("service"), provider.service());
        String subservice = or(in.optString("subservice"), provider.subservice());
        Txn txn = latestTxn(user.id(), service, subservice);
        if (txn == null) txn = latestTxn(user.id(), null, null);
        Invoice inv = new Invoice("INV" + ++invoiceSeq, user.id(), provider.id(), service, subservice,
                txn == null ? "0" : txn.amount());
        invoices.put(inv.id, inv);
        String text = "New service request for " + service + " / " + subservice;
        msgs.add(new Msg(REQUEST, user.id(), provider.id(), text, inv.id));
        return status(1).put("invoiceid", inv.id);
    }

    private static JSONObject history(String id) throws JSONException {
        List<Invoice> mine = invoicesOf(id);
        Collections.reverse(mine);
        List<JSONObject> rows = new ArrayList<>();
        for (Invoice inv : mine)
            rows.add(obj("name", nameOf(id.equals(inv.userid) ? inv.providerid : inv.userid), "image", IMAGE,
                    "servicename", inv.service, "payable_amount", inv.amount, "invoiceid", inv.id));
        return data(rows);
    }

    private static JSONObject details(Invoice inv) throws JSONException {
        if (inv == null) return data(List.of());
        User u = users.get(inv.userid);
        return data(List.of(obj("name", u.fullname(), "email", u.email(), "phone", u.phone(), "invoiceid", inv.id,
                "service", inv.service, "subservice", inv.subservice, "payable_amount", inv.amount,
                "discount", inv.discount, "status", STATUS.get(inv.status), "statusid", String.valueOf(inv.status),
                "userid", u.id())));
    }

    /** Only Requested -> Accepted (2) and Requested -> Denied (6) are allowed. */
    private static JSONObject accept(JSONObject in) throws JSONException {
        Invoice inv = invoices.get(in.optString("invoiceid"));
        String to = in.optString("servicestatus").trim();
        if (inv == null || inv.status != 1 || !(to.equals("2") || to.equals("6"))) return status(0);
        inv.status = Integer.parseInt(to);
        return status(1);
    }

    private static JSONObject providerMessage(JSONObject in) throws JSONException {
        String invoiceid = in.optString("invoiceid");
        if (!invoices.containsKey(invoiceid)) return refuse("TRY AGAIN", "TRY AGAIN", "Unknown service request " + invoiceid);
        msgs.add(new Msg(REQUEST, in.optString("providerid"), in.optString("userid"), in.optString("message"),
                invoiceid));
        return status(1);
    }

    private static JSONObject generateInvoice(JSONObject in) throws JSONException {
        Invoice inv = invoices.get(in.optString("invoiceid"));
        String amount = in.optString("amount").trim();
        if (inv == null || inv.status != 2 || !inv.providerid.equals(in.optString("providerid")) || !isNumber(amount))
            return status(0);
        inv.amount = amount;
        inv.discount = or(in.optString("discount"), "0");
        inv.status = 3;
        String text = or(in.optString("message"), "Invoice generated for " + inv.id);
        msgs.add(new Msg(REQUEST, inv.providerid, inv.userid, text, inv.id));
        return status(1);
    }

    private static JSONObject finalDetails(Invoice inv) throws JSONException {
        if (inv == null) return data(List.of());
        User u = users.get(inv.userid);
        return data(List.of(obj("name", u.fullname(), "email", u.email(), "phone", u.phone(), "service", inv.service,
                "subservice", inv.subservice, "payable_amount", inv.amount, "invoiceNumber", inv.id,
                "discount", inv.discount)));
    }

    /** Messages of one type sent to id, newest first, only the latest per (sender, invoice). */
    private static JSONObject lastMessages(String id, String type) throws JSONException {
        Set<String> seen = new HashSet<>();
        List<JSONObject> rows = new ArrayList<>();
        for (int i = msgs.size() - 1; i >= 0; i--) {
            Msg m = msgs.get(i);
            if (m.to.equals(id) && same(m.type, type) && seen.add(m.from + "\n" + m.invoice))
                rows.add(obj("message", m.text, "fromName", nameOf(m.from), "fromid", m.from, "toid", m.to,
                        "service_type", m.type, "invoice", m.invoice));
        }
        return new JSONObject().put("service_type", type).put("data", new JSONArray(rows));
    }

    /** Counts, or with markRead marks read, the unread messages of one type sent to id. */
    private static JSONObject unread(String id, String type, boolean markRead) throws JSONException {
        if (!users.containsKey(id)) return status(0);
        int count = 0;
        for (Msg m : msgs)
            if (m.to.equals(id) && m.type.equals(type) && !m.read) {
                count++;
                if (markRead) m.read = true;
            }
        return markRead ? status(1) : status(1).put("umsgcnt", String.valueOf(count));
    }

    private static JSONObject privateMessages(String a, String b) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (Msg m : msgs)
            if (m.type.equals(CHAT) && (m.from.equals(a) && m.to.equals(b) || m.from.equals(b) && m.to.equals(a)))
                rows.add(obj("from", m.from, "to", m.to, "Message", m.text));
        return new JSONObject().put("chat_history", new JSONArray(rows));
    }

    private static JSONObject postChat(JSONObject in) throws JSONException {
        if (anyBlank(in, "MasterEmailID", "ChatToEmailID", "Message"))
            return refuse("Disconnected", "errorInfos", "Message not saved: sender, receiver and text are required");
        msgs.add(new Msg(CHAT, in.optString("MasterEmailID"), in.optString("ChatToEmailID"), in.optString("Message"),
                ""));
        return status(1);
    }

    private static JSONObject lastJob(Invoice inv) throws JSONException {
        if (inv == null) return data(List.of());
        User u = users.get(inv.userid);
        return data(List.of(obj("userername", u.fullname(), "email", u.email(), "phone", u.phone(),
                "payable_amount", inv.amount, "date", inv.date, "service", inv.service, "subservice", inv.subservice)));
    }

    private static JSONObject servicesOf(String id, String serviceref) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (Txn t : txns)
            if (t.userid().equals(id) && (serviceref.isEmpty() || t.id().equals(serviceref)))
                rows.add(obj("service", t.service(), "subservice", t.subservice()));
        return data(rows);
    }

    private static JSONObject jobInfo(Txn t) throws JSONException {
        return data(t == null ? List.of() : List.of(obj("name", t.name(), "email", t.email(), "phone", t.phone(),
                "amount", t.amount(), "date", t.date(), "address", t.address())));
    }

    private static JSONObject transactions(String id) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (Invoice inv : invoicesOf(id))
            rows.add(obj("UserName", nameOf(inv.userid), "Userid", inv.userid, "invoiceid", inv.id,
                    "Amount", isNumber(inv.amount) ? Double.parseDouble(inv.amount.trim()) : 0, "Date", inv.date));
        return data(rows);
    }

    private static JSONObject postBank(JSONObject in) throws JSONException {
        String id = in.optString("id"), account = in.optString("accountno").trim();
        if (!users.containsKey(id) || anyBlank(in, BANK_FIELDS))
            return refuse("errorInfoData", "Unsuccessful Registration", "All bank details are required");
        for (Map.Entry<String, JSONObject> e : banks.entrySet())
            if (!e.getKey().equals(id) && e.getValue().optString("accountno").trim().equals(account))
                return status(2).put("errorInfoData", obj("Already your Bank Account number is resistered",
                        "This account number is registered to another provider"));
        banks.put(id, obj("bankname", in.optString("bankname"), "branchname", in.optString("branchname"),
                "accountno", in.optString("accountno"), "swiftcode", in.optString("swiftcode"),
                "branchaddress", in.optString("branchadd"), "routingno", in.optString("routingno")));
        return status(1);
    }

    private static JSONObject lastInvoice(Invoice inv) throws JSONException {
        return inv == null ? status(0) : status(1).put("invoiceid", inv.id);
    }

    private static JSONObject invoiceMember(Invoice inv) throws JSONException {
        if (inv == null) return data(List.of());
        User u = users.get(inv.userid);
        return data(List.of(obj("fullname", u.fullname(), "email", u.email(), "phone", u.phone(),
                "servicetype", inv.service, "servicename", inv.subservice, "amount", inv.amount,
                "discount", inv.discount)));
    }

    private static JSONObject mail(JSONObject in) throws JSONException {
        String email = in.optString("email").trim();
        if (email.isEmpty()) return refuse("errorInfoData", "message", "No email");
        mails.add(obj("email", email, "amount", in.optString("amount"), "discount", in.optString("discount")));
        return status(1);
    }

    // ---- lookups and helpers (called with the lock held) ----

    /** The user's latest transaction, for that service and sub-service unless service is null. */
    private static Txn latestTxn(String userid, String service, String subservice) {
        Txn found = null;
        for (Txn t : txns)
            if (t.userid().equals(userid)
                    && (service == null || same(t.service(), service) && same(t.subservice(), subservice))) found = t;
        return found;
    }

    /** Invoices where id is the user or the provider, oldest first. */
    private static List<Invoice> invoicesOf(String id) {
        List<Invoice> mine = new ArrayList<>();
        for (Invoice inv : invoices.values()) if (inv.hasParty(id)) mine.add(inv);
        return mine;
    }

    private static Invoice latestInvoice(String id) {
        List<Invoice> mine = invoicesOf(id);
        return mine.isEmpty() ? null : mine.get(mine.size() - 1);
    }

    /** The invoice named by "invoiceid" if "id" is one of its parties, else null. */
    private static Invoice partyInvoice(JSONObject in) {
        Invoice inv = invoices.get(in.optString("invoiceid"));
        return inv != null && inv.hasParty(in.optString("id")) ? inv : null;
    }

    private static String nameOf(String id) { return users.containsKey(id) ? users.get(id).fullname() : ""; }
    private static boolean isProvider(User u) { return "provider".equalsIgnoreCase(u.usertype()); }
    private static String or(String s, String fallback) { return s == null || s.trim().isEmpty() ? fallback : s; }

    /** Service names match ignoring case, with '_' taken as ' '. */
    private static boolean same(String a, String b) { return norm(a).equals(norm(b)); }
    private static String norm(String s) { return s.replace('_', ' ').trim().toLowerCase(Locale.ROOT); }

    private static boolean anyBlank(JSONObject in, String... keys) {
        for (String key : keys) if (in.optString(key).trim().isEmpty()) return true;
        return false;
    }

    private static boolean isNumber(String s) {
        try {
            return Double.isFinite(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static JSONObject data(List<JSONObject> rows) throws JSONException {
        return new JSONObject().put("data", new JSONArray(rows));
    }

    private static JSONObject status(int status) throws JSONException { return new JSONObject().put("status", status); }
    private static JSONObject fail(String message) throws JSONException { return status(0).put("message", message); }

    /** A refusal whose message the screen reads from response[object][key]. */
    private static JSONObject refuse(String object, String key, String message) throws JSONException {
        return status(0).put(object, obj(key, message));
    }

    // ---- TLS, image and CONNECT relay ----

    static SSLContext sslContext() throws Exception {
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/stub.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static byte[] makePng() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, 0xC62828);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Accepts connections until the listener fails, each handled on its own thread. */
    static void acceptLoop(ServerSocket listener, Consumer<Socket> handler) {
        try {
            while (true) {
                Socket client = listener.accept();
                daemon(() -> handler.accept(client));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads the CONNECT head up to the blank line, answers 200, then pipes bytes both ways to the HTTPS server. */
    private static void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String end = "\r\n\r\n";
            int matched = 0;
            for (int b; matched < end.length() && (b = in.read()) >= 0; )
                matched = b == end.charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            client.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(ISO_8859_1));
        } catch (IOException ignored) {
            // the client went away; forward closes its socket
        }
        forward(client, 18444);
    }

    /** Pipes bytes both ways between client and the server on 127.0.0.1:port until either side closes. */
    static void forward(Socket client, int port) {
        try (client; Socket server = new Socket("127.0.0.1", port)) {
            daemon(() -> pipe(client, server));
            pipe(server, client);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Copies one direction; when it ends, both sockets are closed, which also ends the other direction. */
    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // closed by the other direction
        }
    }

    static void daemon(Runnable task) {
        Thread thread = new Thread(task, "backend-relay");
        thread.setDaemon(true);
        thread.start();
    }
}
