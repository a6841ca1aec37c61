/*
 * Checks the shared toolbar across screens: unread badges and their sound, the call, back and
 * sign-out buttons, the navigation menu for each account type, the settings switch, and the boot
 * receiver whose alarm starts NotificationService. Chat messages and bookings are created through
 * the API before a screen opens. Results are read from badge text, from the next started intent or
 * service, and from the sounds counter. SosTest's media provider raises that counter each time a
 * sound's media info is asked for.
 */
package com.telbenix.sosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.telbenix.sosapp.BroadcastReceiver.NotificationServiceStarterReceiver;
import com.telbenix.sosapp.Service_User.ActivityFinalServiceDetails;
import com.telbenix.sosapp.Service_User.ChangedPassword;
import com.telbenix.sosapp.Service_User.DashBoardActivity;
import com.telbenix.sosapp.Service_User.InvoiceList;
import com.telbenix.sosapp.Service_User.JobDetails;
import com.telbenix.sosapp.Service_User.LoginActivity;
import com.telbenix.sosapp.Service_User.ProfileActivity;
import com.telbenix.sosapp.Service_User.ServiceRequest;
import com.telbenix.sosapp.Service_User.ServiceRequest_History;
import com.telbenix.sosapp.Service_User.Service_Notification;
import com.telbenix.sosapp.Service_User.Service_details;
import com.telbenix.sosapp.Service_User.SettingActivity;
import com.telbenix.sosapp.Service_User.UserList;
import com.telbenix.sosapp.Service_User.UserSessionManager;
import com.telbenix.sosapp.Service_provider.NotificationsActivity;
import com.telbenix.sosapp.Service_provider.Provider_Bank_deails;
import com.telbenix.sosapp.Service_provider.Provider_Profile;
import com.telbenix.sosapp.Service_provider.Provider_profileBuilder;
import com.telbenix.sosapp.Service_provider.ServiceAcceptance;
import com.telbenix.sosapp.Utils.NotificationService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The toolbar, the navigation menu, the settings switch and the background notifications. */
public class ToolbarTest extends SosTest {

    /**
     * Posts one "hello" chat message from one id to another through the chat API; the badges and
     * the notification service then report it for the receiver.
     */
    private static void chat(String from, String to) {
        api("https://chat-api.example/api/sos/PostInsertChatUserMessage", json("MasterEmailID", from, "ChatToEmailID", to, "Message", "hello"));
    }

    /**
     * The provider has one booking and no chat addressed to them, so the request badge shows 1 and
     * the chat badge stays hidden. The user received one chat from the provider and sees a chat
     * count of 1. Opening chat sets the unread count held by the API to 0.
     */
    @Test
    public void badgesShowUnreadCountsAndTheIconsMarkThemRead() {
        String providerId = signIn("provider", "Tom Toolbar");
        String userId = signIn("user", "Tia Toolbar");
        chat(providerId, userId);
        book(userId, providerId);
        signInAs(providerId, "provider");
        Activity home = start(Provider_Profile.class);
        waitFor(() -> home.findViewById(R.id.count).getVisibility() == View.VISIBLE);
        assertEquals("1", text(home, R.id.count));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.countChat).getVisibility());
        // Exactly one sound has been asked for by this point.
        assertEquals(1, sounds);

        signInAs(userId, "user");
        Activity profile = start(ProfileActivity.class);
        waitFor(() -> "1".equals(text(profile, R.id.countChat)));
        click(profile, R.id.btnChat);
        assertStarted(NotificationsActivity.class, waitForStarted());
        assertEquals("0", api(API + "Getunreadmsgcnt?id=" + userId, null).optString("umsgcnt"));

        chat(providerId, userId);
        chat(providerId, userId);
        click(profile, R.id.btnRefresh);
        // The refresh answers asynchronously, so the wait on the sound counter reaching 3 lets its
        // response arrive before the badge reads 2.
        waitFor(() -> sounds == 3);
        assertEquals("2", text(profile, R.id.countChat));
        click(profile, R.id.btnNotification);
        assertStarted(Service_Notification.class, waitForStarted());
    }

    /**
     * Opens each screen that uses the network twice. A single Volley queue runs four dispatcher
     * threads, so the count settling at four or fewer shows that the screens share one queue.
     */
    @Test
    public void screensShareOneRequestQueue() {
        String userId = signIn("user", "Quinn Queue");
        String providerId = signIn("provider", "Quentin Queue");
        String invoice = book(userId, providerId);
        for (int i = 0; i < 2; i++) {
            click(start(NotificationsActivity.class), R.id.btnRefresh);
            start(Provider_Bank_deails.class);
            start(ServiceAcceptance.class);
            start(Service_details.class, "invoiceid", invoice);
            start(ActivityFinalServiceDetails.class, "invoiceid", invoice);
            start(ServiceRequest_History.class);
            start(Service_Notification.class);
            start(UserList.class, "service_name", "Home Care", "sub_service", "DEEP CLEAN", "amount", "10", "mEmailId", "q@mail.example");
            start(JobDetails.class);
            start(ServiceRequest.class, "service_name", "Home Care", "sub_service_name", "Deep Clean");
            start(InvoiceList.class);
        }
        waitFor(() -> networkThreads() <= 4);
    }

    /**
     * The call button starts a call to 911, and back finishes the profile, while the dashboard
     * hides its back button. Sign-out, once confirmed, opens LoginActivity and clears the session.
     */
    @Test
    public void callBackAndSignOut() {
        signIn("user", "Sid Signout");
        Activity profile = start(ProfileActivity.class);
        click(profile, R.id.btnCall);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:911", call.getDataString());
        click(profile, R.id.backbtn);
        assertTrue(profile.isFinishing());
        assertEquals(View.INVISIBLE, start(DashBoardActivity.class).findViewById(R.id.backbtn).getVisibility());

        click(profile, R.id.btnSignout);
        confirmDialog("Ready to Sign out?");
        assertStarted(LoginActivity.class, nextStarted());
        assertFalse(new UserSessionManager(profile).isUserLoggedIn());
    }

    /** Opens the toolbar's menu and taps the item at this position. */
    private static Intent menuItem(Activity activity, int position) {
        click(activity, R.id.btnNavigation);
        // Idling the main looper lets the popup show before its window is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The menu is a popup window outside the activity's view tree, so the newest root in
        // WindowManagerGlobal's private mViews list is searched for its ListView.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView items = (ListView) find(windows.get(windows.size() - 1), ListView.class::isInstance);
        // getChildAt(position) needs the item to be a laid-out child, and the position is also
        // passed as the item id.
        items.performItemClick(items.getChildAt(position), position, position);
        return nextStarted();
    }

    /**
     * Walks the user's seven menu items. A null entry accepts either no new screen or an
     * ACTION_VIEW intent. The provider's menu is then checked at positions 0, 1 and 3 only.
     */
    @Test
    public void menuOpensEachScreenByUserType() {
        signIn("user", "Mia Menu");
        Activity user = start(SettingActivity.class);
        Class<?>[] userScreens = {DashBoardActivity.class, ProfileActivity.class, ChangedPassword.class, null,
                ServiceRequest_History.class, null, SettingActivity.class};
        for (int i = 0; i < userScreens.length; i++) {
            Intent opened = menuItem(user, i);
            if (userScreens[i] == null) {
                assertTrue(opened == null || Intent.ACTION_VIEW.equals(opened.getAction()));
            } else {
                assertStarted(userScreens[i], opened);
            }
        }
        // signIn leaves the provider's session active, so the new SettingActivity builds the
        // provider's menu.
        signIn("provider", "Max Menu");
        Activity provider = start(SettingActivity.class);
        assertStarted(Provider_Profile.class, menuItem(provider, 0));
        assertStarted(Provider_profileBuilder.class, menuItem(provider, 1));
        assertStarted(Provider_Bank_deails.class, menuItem(provider, 3));
    }

    /**
     * Each toggle starts or stops NotificationService and shows its own toast; the started and
     * stopped intents are popped from the application shadow.
     */
    @Test
    public void settingsSwitchStartsAndStopsTheNotificationService() {
        signIn("user", "Sue Settings");
        SwitchCompat toggle = start(SettingActivity.class).findViewById(R.id.switch_compat);
        toggle.setChecked(true);
        assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("Notification Service enable", ShadowToast.getTextOfLatestToast());
        toggle.setChecked(false);
        assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals("Notification Service Stop", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The boot broadcast schedules an alarm, and firing it starts NotificationService. Run
     * directly while one chat from the provider is unread, the service should post one
     * notification, stop itself and store a chat notification count of 1.
     */
    @Test
    public void bootArmsTheAlarmWhoseServiceNotifiesNewMessages() {
        String providerId = signIn("provider", "Nat Notify");
        String userId = signIn("user", "Ned Notify");
        chat(providerId, userId);
        Context app = RuntimeEnvironment.getApplication();
        new NotificationServiceStarterReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // Called directly with a null intent. The wait below keeps running the looper until the
        // service stops itself, so its responses have arrived before the notifications are
        // counted.
        service.onStartCommand(null, 0, 1);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(1, new UserSessionManager(app).getChatNotificationCount());
    }
}
