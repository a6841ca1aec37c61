/*
 * Drives one service job through the user's and the provider's screens against the HTTP API: pick
 * a service tile, fill and post the request form, list providers, book one, let the provider
 * accept or deny, bill, and reach payment. Each test signs in new accounts through the inherited
 * signIn, so ids and sessions differ per test. Setup that is not under test, such as booking,
 * accepting and billing, goes straight to the API through book and api. The screen under test is
 * then started with the extras it reads. Results are read from widgets once waitFor lets queued
 * responses arrive, from the next intent the app started, or by querying the API.
 */
package com.telbenix.sosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbenix.sosapp.Service_User.ActivityFinalServiceDetails;
import com.telbenix.sosapp.Service_User.ChatNewActivity;
import com.telbenix.sosapp.Service_User.DashBoardActivity;
import com.telbenix.sosapp.Service_User.PaymentDetails;
import com.telbenix.sosapp.Service_User.SendInvoice;
import com.telbenix.sosapp.Service_User.ServiceRequest;
import com.telbenix.sosapp.Service_User.ServiceRequest_History;
import com.telbenix.sosapp.Service_User.TrackGPS;
import com.telbenix.sosapp.Service_User.Service_details;
import com.telbenix.sosapp.Service_User.UserList;
import com.telbenix.sosapp.Service_provider.InvoiceGenerate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user asks for a service, books a provider, the provider accepts and bills, the user is asked to pay. */
public class ServiceFlowTest extends SosTest {

    /**
     * Asks the adapter for a new row view at a position instead of reading the ListView's
     * children, which depend on layout; a null recycled view makes the adapter build a new one. It
     * throws if the list has no adapter yet, so callers first wait for one.
     */
    private static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** An invoice that the provider accepted and billed at 200 less 20, as the screens do. */
    private static String billedInvoice(String userId, String providerId) {
        // Books first so that an invoice id exists, then follows the provider's order: accept with
        // status 2, then post the bill.
        String invoice = book(userId, providerId);
        api(API + "GetserviceAcceptance?invoiceid=" + invoice + "&servicestatus=2", null);
        // Final cost 200 and discount 20 are sent as strings; finalInvoiceComesOverHttps reads
        // these same two values back as "200" and "20".
        api(API + "PostGenerateInvoice", json("invoiceid", invoice, "providerid", providerId, "userid", userId,
                "amount", "200", "discount", "20"));
        return invoice;
    }

    /**
     * The third dashboard tile (index 2) opens a dialog of two sub-services, and tapping the
     * second one (index 1) must start ServiceRequest with both names as extras.
     */
    @Test
    public void dashboardTileOpensSubServicesThenTheRequestForm() {
        signIn("user", "Dana Dash");
        Activity dashboard = start(DashBoardActivity.class);
        RecyclerView tiles = dashboard.findViewById(R.id.recyclerView);
        // Tiles and their images arrive through the main looper, so waiting on the child count
        // alone could still read a null drawable.
        waitFor(() -> tiles.getChildCount() == 3 && ((ImageView) tiles.getChildAt(2)).getDrawable() != null);
        // The shadow bitmap's description names the resource it was decoded from, which identifies
        // the tile as home care without comparing pixels.
        assertTrue(shadowOf(((BitmapDrawable) ((ImageView) tiles.getChildAt(2)).getDrawable()).getBitmap())
                .getDescription().contains("drawable/service_home_care"));
        tiles.getChildAt(2).performClick();
        // The sub-services sit in a dialog rather than in the activity, so the search starts at
        // the latest dialog's decor view and takes the first RecyclerView found depth first.
        RecyclerView subServices = (RecyclerView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class::isInstance);
        waitFor(() -> subServices.getChildCount() == 2);
        subServices.getChildAt(1).performClick();

        // nextStarted pops the intent without waiting, so this expects the start to happen during
        // the click itself.
        Intent form = nextStarted();
        assertStarted(ServiceRequest.class, form);
        assertEquals("Home Care", form.getStringExtra("service_name"));
        assertEquals("Elder Care", form.getStringExtra("sub_service_name"));
    }

    /**
     * The form fills in the signed-in name by itself and takes an amount, a picked date and an
     * address; submit starts UserList. A second start with no network only shows a toast.
     */
    @Test
    public void serviceRequestIsPrefilledPostedAndListsProviders() {
        signIn("user", "Rita Request");
        Activity form = start(ServiceRequest.class, "service_name", "Home Care", "sub_service_name", "Deep Clean");
        // The name arrives through an API response, so the wait ends once the signed-in full name
        // is shown.
        waitFor(() -> text(form, R.id.u_Name).equals("Rita Request"));
        ((EditText) form.findViewById(R.id.proposedAmount)).setText("150");
        click(form, R.id.datePicker);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !text(form, R.id.datePicker).isEmpty());
        ((EditText) form.findViewById(R.id.editAddress)).setText("1 Main St");
        click(form, R.id.btnRequetSubmit);

        // The start comes after a queued response, so waitForStarted keeps running the main looper
        // until the intent appears.
        Intent providers = waitForStarted();
        assertStarted(UserList.class, providers);
        // The sub-service is passed on upper-cased ("Deep Clean" becomes "DEEP CLEAN"), while the
        // amount is passed exactly as typed.
        assertEquals("DEEP CLEAN", providers.getStringExtra("sub_service"));
        assertEquals("150", providers.getStringExtra("amount"));

        // Clearing the active network info makes the app see no connection when the form is
        // created. The expected toast text ends in a space, and the comparison is exact.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        start(ServiceRequest.class, "service_name", "Home Care", "sub_service_name", "Deep Clean");
        assertEquals("No Network Connection ", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every field except the address is filled. The refusal toast arrives asynchronously, and no
     * next screen may be started.
     */
    @Test
    public void serviceRequestWithoutAddressShowsTheRefusal() {
        signIn("user", "Ada Address");
        Activity form = start(ServiceRequest.class, "service_name", "Home Care", "sub_service_name", "Deep Clean");
        waitFor(() -> text(form, R.id.u_Name).equals("Ada Address"));
        ((EditText) form.findViewById(R.id.proposedAmount)).setText("150");
        ((EditText) form.findViewById(R.id.datePicker)).setText("2026-12-24");
        click(form, R.id.btnRequetSubmit);

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Name, email, phone, amount, date and address are all required", ShadowToast.getTextOfLatestToast());
        // A null next intent shows that the refusal stopped the flow before UserList.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Providers registered earlier in the run may share this listing, so the newly registered one
     * is read from the last row.
     */
    @Test
    public void providersAreListedWithChatAndBook() {
        signIn("user", "Uma User");
        String providerEmail = register("provider", "Paul Provider");
        Activity list = start(UserList.class, "service_name", "Home Care", "sub_service", "DEEP CLEAN", "amount", "150", "mEmailId", "u@mail.example");
        waitFor(() -> ((ListView) list.findViewById(R.id.list)).getAdapter() != null);
        ListView providers = list.findViewById(R.id.list);
        View row = providers.getAdapter().getView(providers.getAdapter().getCount() - 1, null, providers);
        assertEquals(providerEmail, ((TextView) row.findViewById(R.id.EmailId)).getText().toString());

        // Chat and book are buttons on the row. Chat starts ChatNewActivity named after the
        // provider, and book starts SendInvoice. Its pid must equal the chat's opponentID, which
        // ties both to one provider id.
        row.findViewById(R.id.chatButton).performClick();
        Intent chat = nextStarted();
        assertStarted(ChatNewActivity.class, chat);
        assertEquals("Paul Provider", chat.getStringExtra("opponentName"));
        row.findViewById(R.id.bookButton).performClick();
        Intent book = nextStarted();
        assertStarted(SendInvoice.class, book);
        assertEquals(chat.getStringExtra("opponentID"), book.getStringExtra("pid"));
        // The sub-service is passed on in title case, although the list was opened with the
        // upper-cased name.
        assertEquals("Deep Clean", book.getStringExtra("subServiceName"));

        ((UserList) list).addNotification();
        NotificationManager notifications = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Request for Chat", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());

        // No provider offers Electrical / WIRING, so the empty-state view becomes visible and a
        // toast says so.
        Activity none = start(UserList.class, "service_name", "Electrical", "sub_service", "WIRING", "amount", "10", "mEmailId", "u@mail.example");
        waitFor(() -> none.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals("Sorry! No Provider... ", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The last known GPS fix is set before any TrackGPS is built. Without the fine location
     * permission, a location is still not reported. Once the permission is granted, the fix's
     * coordinates come back exactly (delta 0).
     */
    @Test
    public void locationNeedsPermissionAnEnabledProviderAndAFix() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        assertFalse(new TrackGPS(app).canGetLocation());

        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new TrackGPS is built after each change to the permission or the provider state.
        TrackGPS gps = new TrackGPS(app);
        assertEquals(51.5, gps.getLatitude(), 0);
        assertEquals(-0.12, gps.getLongitude(), 0);
        // With the GPS provider turned off, a new instance refuses again even though the
        // permission stays granted.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(new TrackGPS(app).canGetLocation());
    }

    /**
     * SendInvoice books from the signed-in user to the provider in pid, then opens the history.
     * The API is then checked for two things: the invoice carries the provider's name, and the
     * provider's last Service_Request message names the same invoice id.
     */
    @Test
    public void bookingCreatesTheInvoiceAndOpensTheHistory() {
        String providerId = signIn("provider", "Bo Booked");
        // Signing in the user last leaves the user's session active, so the booking is sent as
        // this user.
        String userId = signIn("user", "Bea Booker");
        Activity booking = start(SendInvoice.class, "pid", providerId, "serviceName", "Home Care", "subServiceName", "Deep Clean");
        click(booking, R.id.btnSend);
        assertStarted(ServiceRequest_History.class, waitForStarted());

        // Index 0 is this booking, because the user was created in this test and has no other
        // invoice.
        JSONObject invoice = api(API + "Getservicehistory?id=" + userId, null).optJSONArray("data").optJSONObject(0);
        assertEquals("Bo Booked", invoice.optString("name"));
        JSONObject request = api("https://sosapi.example/api/sos/GetLastSendMessage?id=" + providerId + "&service_type=Service_Request", null)
                .optJSONArray("data").optJSONObject(0);
        assertEquals(invoice.optString("invoiceid"), request.optString("invoice"));
    }

    /**
     * History shows an empty notice for a user with no requests. Once a billed invoice exists, its
     * row shows amount and service, and tapping the row passes the invoice id on.
     */
    @Test
    public void historyListsRequestsAndOpensTheirDetails() {
        String providerId = signIn("provider", "Hal History");
        String userId = signIn("user", "Hedy History");
        // The user signed in last is the active one and has booked nothing yet, so this first
        // history must show the empty notice.
        Activity empty = start(ServiceRequest_History.class);
        waitFor(() -> empty.findViewById(R.id.txtNotification).getVisibility() == View.VISIBLE);

        String invoice = billedInvoice(userId, providerId);
        Activity history = start(ServiceRequest_History.class);
        waitFor(() -> ((ListView) history.findViewById(R.id.listServiceRequest)).getAdapter() != null);
        View row = row(history, R.id.listServiceRequest, 0);
        // The row joins the billed final cost 200, after a dollar sign, with the service name; the
        // discount 20 is not part of it.
        assertEquals("$200 , Home Care", ((TextView) row.findViewById(R.id.txtService)).getText().toString());
        row.performClick();
        assertEquals(invoice, nextStarted().getStringExtra("invoiceid"));
    }

    /**
     * Two bookings are made through the API. The provider, signed in last and so active, accepts
     * one and denies the other from Service_details.
     */
    @Test
    public void providerAcceptsOrDeniesARequest() {
        String userId = signIn("user", "Ann Accepted");
        String providerId = signIn("provider", "Alf Acceptor");
        String accepted = book(userId, providerId);
        Activity details = start(Service_details.class, "invoiceid", accepted);
        // Waits until the loaded details have made the accept button visible before clicking it.
        waitFor(() -> details.findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);
        click(details, R.id.btnAccept);
        confirmDialog("Service request successfully accepted.");
        Intent invoice = waitForStarted();
        assertStarted(InvoiceGenerate.class, invoice);
        // InvoiceGenerate gets the invoice id and, under providerOrUserId, the user's id rather
        // than the provider's.
        assertEquals(accepted, invoice.getStringExtra("invoiceId_no"));
        assertEquals(userId, invoice.getStringExtra("providerOrUserId"));
        assertEquals("Accepted", api(API + "Getservicedetails?id=" + userId + "&invoiceid=" + accepted, null)
                .optJSONArray("data").optJSONObject(0).optString("status"));

        String denied = book(userId, providerId);
        Activity denyDetails = start(Service_details.class, "invoiceid", denied);
        waitFor(() -> denyDetails.findViewById(R.id.btnDeny).getVisibility() == View.VISIBLE);
        click(denyDetails, R.id.btnDeny);
        confirmDialog("Service request successfully rejected.");
        // The denied request is read back with statusid "6", while the accepted one was checked by
        // its status text.
        assertEquals("6", api(API + "Getservicedetails?id=" + userId + "&invoiceid=" + denied, null)
                .optJSONArray("data").optJSONObject(0).optString("statusid"));
    }

    /**
     * Status 6, the value the denied request carried, is set through the API after the screen has
     * loaded. The test expects the accept that follows to end in the failure dialog instead of the
     * success one.
     */
    @Test
    public void aRefusedStatusChangeShowsFailed() {
        String userId = signIn("user", "Fay Failed");
        String providerId = signIn("provider", "Fred Failed");
        String invoice = book(userId, providerId);
        Activity details = start(Service_details.class, "invoiceid", invoice);
        waitFor(() -> details.findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);
        api(API + "GetserviceAcceptance?invoiceid=" + invoice + "&servicestatus=6", null);
        click(details, R.id.btnAccept);
        confirmDialog("Unable to process. Please try again.");
    }

    /**
     * InvoiceGenerate first rejects an empty final cost, then with 200 and 20 starts the final
     * invoice screen. The user, signed in again, then sees the status text and a Pay Now button
     * that leads to PaymentDetails for that invoice.
     */
    @Test
    public void providerGeneratesTheInvoiceAndTheUserIsAskedToPay() {
        String userId = signIn("user", "Gus Generated");
        String providerId = signIn("provider", "Gil Generator");
        String invoice = book(userId, providerId);
        // Status 2 is set directly, as billedInvoice does, so the booking is accepted before the
        // provider bills it.
        api(API + "GetserviceAcceptance?invoiceid=" + invoice + "&servicestatus=2", null);
        Activity generate = start(InvoiceGenerate.class, "service_Name", "Home Care", "sub_service", "Deep Clean",
                "invoiceId_no", invoice, "providerOrUserId", userId);
        click(generate, R.id.btnGenerate);
        // A non-null error on the cost field shows that the first click was refused.
        assertNotNull(((EditText) generate.findViewById(R.id.editFinalCost)).getError());
        ((EditText) generate.findViewById(R.id.editFinalCost)).setText("200");
        ((EditText) generate.findViewById(R.id.editDiscount)).setText("20");
        click(generate, R.id.btnGenerate);
        Intent finalInvoice = waitForStarted();
        assertStarted(ActivityFinalServiceDetails.class, finalInvoice);
        assertEquals(invoice, finalInvoice.getStringExtra("invoiceid"));

        // signInAs switches the session back to the user without registering a new account.
        signInAs(userId, "user");
        Activity details = start(Service_details.class, "invoiceid", invoice);
        waitFor(() -> details.findViewById(R.id.btnPayNow).getVisibility() == View.VISIBLE);
        assertEquals("Invoice generated", text(details, R.id.txtStatus));
        click(details, R.id.btnPayNow);
        Intent pay = nextStarted();
        assertStarted(PaymentDetails.class, pay);
        // The Pay Now intent is only checked for its target, so a separate PaymentDetails is
        // started with the invoice extra to check that it shows the id.
        assertEquals(invoice, text(start(PaymentDetails.class, "invoiceId_no", invoice), R.id.txtInvoiceId));
    }

    /**
     * The final details screen loads the billed invoice. Once its id is shown, cost 200, discount
     * 20, the user's name and the waiting status must match what billedInvoice posted, and the
     * screen must start nothing.
     */
    @Test
    public void finalInvoiceComesOverHttps() {
        String userId = signIn("user", "Ivy Invoice");
        // The provider's signIn runs inside this call, after the user's, so the provider becomes
        // the active session until signInAs below.
        String invoice = billedInvoice(userId, signIn("provider", "Ian Invoice"));
        signInAs(userId, "user");
        Activity details = start(ActivityFinalServiceDetails.class, "invoiceid", invoice);
        waitFor(() -> text(details, R.id.txtInvoiceId).equals(invoice));
        assertEquals("200", text(details, R.id.txtfinalCost));
        assertEquals("20", text(details, R.id.txtDiscountPrice));
        assertEquals("Ivy Invoice", text(details, R.id.userName));
        assertEquals("WAITING FOR PAYMENT", text(details, R.id.txtStatus));
        assertNull(nextStarted());
    }
}
