/*
 * These tests cover the notification lists, job details, invoices, bank details and service
 * acceptance. Each one creates accounts with signIn(), where the account signed in last is the one
 * the screens act for. It seeds data through api() or book(), which returns the invoice id, then
 * starts a screen. After waiting for the screen's background load, it checks rows, the extras of
 * the next intent, toasts, dialogs or the mails Backend recorded.
 */
package com.telbenix.sosapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbenix.sosapp.Service_User.ChatNewActivity;
import com.telbenix.sosapp.Service_User.InvoiceList;
import com.telbenix.sosapp.Service_User.JobDetails;
import com.telbenix.sosapp.Service_User.Service_Notification;
import com.telbenix.sosapp.Service_User.Service_details;
import com.telbenix.sosapp.Service_provider.NotificationsActivity;
import com.telbenix.sosapp.Service_provider.Provider_Bank_deails;
import com.telbenix.sosapp.Service_provider.Provider_Profile;
import com.telbenix.sosapp.Service_provider.ServiceAcceptance;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sosstub.Backend;

/** The message lists, the job and transaction screens, bank details and the last request. */
public class ProviderTest extends SosTest {

    /**
     * Waits for at least one row, then builds row 0 straight from the adapter with no view to
     * reuse, so it can be read and clicked without layout.
     */
    private static View firstRow(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter().getView(0, null, list);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatNotificationsOpenTheChatWithTheSender() {
        // Before any message exists, the screen shows its placeholder text.
        String providerId = signIn("provider", "Carl Chatty");
        String userId = signIn("user", "Cleo Chatty");
        Activity empty = start(NotificationsActivity.class);
        waitFor(() -> empty.findViewById(R.id.txtNotification).getVisibility() == View.VISIBLE);

        // The user, signed in last, receives a message from the provider. Clicking that row must
        // open the chat with the sender's id and name.
        api("https://chat-api.example/api/sos/PostInsertChatUserMessage", json("MasterEmailID", providerId, "ChatToEmailID", userId, "Message", "On my way"));
        View row = firstRow(start(NotificationsActivity.class), R.id.listNotification);
        assertEquals("On my way", rowText(row, R.id.textMessage));
        row.performClick();
        Intent chat = nextStarted();
        assertStarted(ChatNewActivity.class, chat);
        assertEquals(providerId, chat.getStringExtra("opponentID"));
        assertEquals("Carl Chatty", chat.getStringExtra("opponentName"));
    }

    @Test
    public void serviceNotificationsOpenTheirInvoice() {
        // Here the provider signs in last, so the list names the booking user and opens
        // Service_details for the invoice from book().
        String userId = signIn("user", "Nora Notified");
        String providerId = signIn("provider", "Nick Notified");
        Activity empty = start(Service_Notification.class);
        waitFor(() -> empty.findViewById(R.id.txtNotification).getVisibility() == View.VISIBLE);

        String invoice = book(userId, providerId);
        View row = firstRow(start(Service_Notification.class), R.id.listServiceNotification);
        assertEquals("Nora Notified", rowText(row, R.id.textName));
        row.performClick();
        Intent details = nextStarted();
        assertStarted(Service_details.class, details);
        assertEquals(invoice, details.getStringExtra("invoiceid"));
    }

    @Test
    public void jobDetailsAndTransactionsShowTheLastBooking() {
        String userId = signIn("user", "Jon Job");
        String providerId = signIn("provider", "Jill Job");
        // A transaction of 120 is posted before booking, and the job screen and invoice list must
        // show its name, amount and sub-service.
        api("https://service-api.example/api/sos/Postmembertransactiondata", json("name", "Jon Job", "email", "jon@mail.example",
                "phone", "555", "service", "Home Care", "subservice", "Deep Clean", "amount", "120", "date", "2026/12/24",
                "address", "2 Elm St", "userid", userId));
        String invoice = book(userId, providerId);

        Activity job = start(JobDetails.class);
        waitFor(() -> text(job, R.id.u_Name).equals("Jon Job"));
        assertEquals("120", text(job, R.id.txtPropose_Amount));
        assertEquals("Deep Clean", text(job, R.id.txtSubServiceName));

        View row = firstRow(start(InvoiceList.class), R.id.InvoicelistView);
        assertEquals("Jon Job", rowText(row, R.id.t1));
        assertEquals(invoice, rowText(row, R.id.t2));
        // The invoice list shows the amount as a decimal, so 120 appears as "120.0".
        assertEquals("120.0", rowText(row, R.id.t3));
    }

    /**
     * Fills the six bank fields pairwise from the two arrays, which must keep the same length and
     * order, then clicks save.
     */
    private static Activity saveBank(String accountNo, String bankName) {
        Activity bank = start(Provider_Bank_deails.class);
        int[] fields = {R.id.Bank_name, R.id.branch_name, R.id.Account_no, R.id.Swift_code, R.id.txtRout_no, R.id.Branch_address};
        String[] values = {bankName, "Central", accountNo, "SWIFT1", "021000021", "3 Bank Rd"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) bank.findViewById(fields[i])).setText(values[i]);
        }
        click(bank, R.id.Bank_button);
        return bank;
    }

    @Test
    public void bankDetailsAreSavedReloadedOrRefused() {
        signIn("provider", "Bert Bank");
        // nanoTime gives an account number that no earlier run has saved.
        String account = "ACC" + System.nanoTime();
        saveBank(account, "First Bank");
        assertStarted(Provider_Profile.class, waitForStarted());
        Activity reloaded = start(Provider_Bank_deails.class);
        waitFor(() -> text(reloaded, R.id.Account_no).equals(account));
        assertEquals("First Bank", text(reloaded, R.id.Bank_name));

        // A second provider saving the same number must be refused, and an empty account number
        // must be refused as missing.
        signIn("provider", "Bess Bank");
        saveBank(account, "Other Bank");
        waitFor(() -> "This account number is registered to another provider".equals(ShadowToast.getTextOfLatestToast()));
        saveBank("", "Other Bank");
        waitFor(() -> "All bank details are required".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lastRequestIsShownAndAcceptingMailsTheInvoice() {
        signIn("provider", "Lou Lonely");
        System.setProperty("https.proxyPort", "18080");  // that port tunnels nothing: the network is down
        try {
            start(ServiceAcceptance.class);
            // Even with no network, the loading dialog must close.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("https.proxyPort", "18443");
        }
        // Back online with no booking for this provider, a dialog says so, and confirming it
        // returns to the profile.
        start(ServiceAcceptance.class);
        confirmDialog("You do not have any transaction");
        assertStarted(Provider_Profile.class, waitForStarted());

        String userId = signIn("user", "Liz Last");
        String providerId = signIn("provider", "Leo Last");
        String invoice = book(userId, providerId);
        Activity acceptance = start(ServiceAcceptance.class);
        waitFor(() -> text(acceptance, R.id.userName).equals("Liz Last"));
        assertEquals(invoice, text(acceptance, R.id.txtInvoiceId));
        // Deny only shows a toast and keeps the screen open. Accept must send exactly one mail, to
        // the email shown on the screen.
        click(acceptance, R.id.btnDeny);
        assertEquals("Deny transaction by Provider", ShadowToast.getTextOfLatestToast());
        int mails = Backend.mails.size();
        click(acceptance, R.id.btnAccept);
        assertStarted(Provider_Profile.class, waitForStarted());
        assertEquals(mails + 1, Backend.mails.size());
        assertEquals(text(acceptance, R.id.userEmail), Backend.mails.get(mails).optString("email"));
    }
}
