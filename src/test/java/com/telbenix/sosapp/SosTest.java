package com.telbenix.sosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.telbenix.sosapp.Service_User.UserSessionManager;
import com.telbenix.sosapp.Service_User.app.AppConfig;
import com.telbenix.sosapp.Utils.SharedPreferenceUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import sosstub.Backend;

/** Shared setup: the backend stand-in, the notification sound, and ways to wait and to sign in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS, for the https stand-in
public abstract class SosTest {
    protected static final String API = "https://api.example/api/sos/";
    private static int seq;
    protected int sounds;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void registerSound() {
        // A device knows its media files; Robolectric has to be told.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            sounds++;
            return new ShadowMediaPlayer.MediaInfo();
        });
    }

    /**
     * Runs the main looper, where Volley and Picasso deliver their answers, until the condition
     * holds; the app's clock moves on with the real one.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** How many of Volley's network threads are running: one queue has four. */
    protected static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(NetworkDispatcher.class::isInstance).count();
    }

    /** Calls the backend the way the app does: GET when body is null, else a JSON POST. */
    protected static JSONObject api(String url, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static JSONObject json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return object;
    }

    /** Registers an account through the API; a provider offers Home Care / Deep Clean. Returns its email. */
    protected static String register(String usertype, String fullname) {
        String email = fullname.replace(' ', '.').toLowerCase() + (++seq) + "@mail.example";
        api(AppConfig.URL_REGISTER, json("fullname", fullname, "email", email, "phone", "555-0" + seq,
                "password", "secret", "usertype", usertype, "service", "Home Care", "subservice", "Deep Clean"));
        return email;
    }

    /** Registers an account and keeps its session as LoginActivity does. Returns its id. */
    protected static String signIn(String usertype, String fullname) {
        JSONObject login = api(AppConfig.URL_LOGIN, json("email", register(usertype, fullname), "password", "secret"));
        String id = login.optString("id");
        signInAs(id, usertype);
        return id;
    }

    protected static void signInAs(String id, String usertype) {
        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession(id, usertype);
        new SharedPreferenceUtil().setUserId(RuntimeEnvironment.getApplication(), id);
    }

    /** A booking of Home Care / Deep Clean from user to provider, as SendInvoice posts it. Returns the invoice id. */
    protected static String book(String userId, String providerId) {
        return api(API + "PostInsertServiceAcceptanceInfo", json("userid", userId, "providerid", providerId,
                "service", "Home Care", "subservice", "Deep Clean")).optString("invoiceid");
    }

    protected static <T extends Activity> T start(Class<T> activity, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity that the app starts. */
    protected static Intent waitForStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    protected static void assertStarted(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view under root, depth first, that matches. */
    protected static View find(View root, Predicate<View> matches) {
        if (matches.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a view under root shows exactly this text. */
    protected static boolean shows(View root, String text) {
        return find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString())) != null;
    }

    /** Waits for a dialog showing this text, then presses its OK button. */
    protected static void confirmDialog(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
