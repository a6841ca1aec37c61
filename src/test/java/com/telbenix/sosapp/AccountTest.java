/*
 * These tests drive the account screens the way a user would, by typing into fields and clicking
 * buttons. They then check the intent that was started, the latest toast, the values stored by
 * UserSessionManager and SharedPreferenceUtil, and what the backend answers through api(). Screens
 * load and submit in the background, so the tests poll with waitFor before asserting. Accounts
 * made by register() have the password "secret", as the sign-in test relies on.
 */
package com.telbenix.sosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.telbenix.sosapp.Service_User.ChoiceOfUser;
import com.telbenix.sosapp.Service_User.DashBoardActivity;
import com.telbenix.sosapp.Service_User.LoginActivity;
import com.telbenix.sosapp.Service_User.RegistrationActivity;
import com.telbenix.sosapp.Service_User.Term_Condition;
import com.telbenix.sosapp.Service_User.UserSessionManager;
import com.telbenix.sosapp.Service_User.app.AppConfig;
import com.telbenix.sosapp.Service_provider.Provider_MainActivity;
import com.telbenix.sosapp.Service_provider.Provider_Profile;
import com.telbenix.sosapp.Service_provider.Provider_Registaion;
import com.telbenix.sosapp.Utils.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start screen, account type, registration, sign in, session and terms. */
public class AccountTest extends SosTest {

    /**
     * The cast fails if the id names a view that is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void startScreenOpensSignInAndSignUp() {
        // Each button is clicked on its own freshly started screen, and nextStarted() is read
        // right after each click, so each intent is matched to exactly one button.
        click(start(Provider_MainActivity.class), R.id.signin);
        assertStarted(LoginActivity.class, nextStarted());
        click(start(Provider_MainActivity.class), R.id.signup);
        assertStarted(Provider_Registaion.class, nextStarted());
    }

    @Test
    public void choiceOfUserOpensRegistrationWithItsUsertype() {
        // Besides opening the right screen, each choice must carry its own usertype extra, either
        // "user" or "provider".
        click(start(ChoiceOfUser.class), R.id.userEnd);
        Intent user = nextStarted();
        assertStarted(RegistrationActivity.class, user);
        assertEquals("user", user.getStringExtra("usertype"));
        click(start(ChoiceOfUser.class), R.id.providerEnd);
        Intent provider = nextStarted();
        assertStarted(Provider_Registaion.class, provider);
        assertEquals("provider", provider.getStringExtra("usertype"));
    }

    @Test
    public void providerRegistersWithTheServiceItOffers() {
        Activity form = start(Provider_Registaion.class);
        type(form, R.id.fullname, "Pat Plumber");
        type(form, R.id.email, "pat.plumber@mail.example");
        type(form, R.id.phone, "555-0101");
        type(form, R.id.password, "secret");
        ((Spinner) form.findViewById(R.id.service_name)).setSelection(0);
        // Choosing a service fills the sub-service spinner asynchronously, so the test waits for
        // its adapter before picking position 1.
        waitFor(() -> ((Spinner) form.findViewById(R.id.subService)).getAdapter() != null);
        ((Spinner) form.findViewById(R.id.subService)).setSelection(1);
        click(form, R.id.btnRegister);
        // A successful registration finishes the form and opens sign-in.
        waitFor(form::isFinishing);
        assertStarted(LoginActivity.class, nextStarted());

        // Spinner position 0 and sub-position 1 must map to Plumbing and DRAIN CLEANING, so the
        // new provider is the first one the backend returns for that pair.
        JSONObject found = api(API + "GetProviderbyService?service=Plumbing&subservice=DRAIN%20CLEANING&amount=10", null)
                .optJSONArray("data").optJSONObject(0);
        assertEquals("pat.plumber@mail.example", found.optString("email"));
    }

    @Test
    public void registrationRefusesAnEmptyField() {
        // The phone field is never filled. The form must refuse with a toast and stay open, and
        // the backend must answer status 0 when those credentials are used to log in.
        Activity form = start(RegistrationActivity.class, "usertype", "user");
        type(form, R.id.fullname, "Una User");
        type(form, R.id.email, "una@mail.example");
        type(form, R.id.password, "secret");
        click(form, R.id.btnRegister);
        assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, api(AppConfig.URL_LOGIN, json("email", "una@mail.example", "password", "secret")).optInt("status"));
    }

    @Test
    public void signInKeepsTheSessionAndOpensTheHomeScreen() {
        String email = register("user", "Sam Signin");
        Activity login = start(LoginActivity.class);
        type(login, R.id.email, email);
        // A wrong password comes first: the screen must show the error toast and stay open, then
        // accept the right password on the same instance.
        type(login, R.id.password, "wrong");
        click(login, R.id.btnLogin);
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.password, "secret");
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        assertStarted(DashBoardActivity.class, nextStarted());
        // After sign-in both stores must agree on the id, and KEY_NAME holds the account type, not
        // the person's name.
        UserSessionManager session = new UserSessionManager(login);
        String id = session.getUserDetails().get(UserSessionManager.KEY_ID);
        assertEquals("user", session.getUserDetails().get(UserSessionManager.KEY_NAME));
        assertEquals(id, new SharedPreferenceUtil().getUserId(login));
        assertEquals(email, new SharedPreferenceUtil().getUserEmail(login));
        assertEquals("secret", new SharedPreferenceUtil().getUserPassword(login));

        // A provider signs in through the same screen but must land on Provider_Profile instead of
        // the dashboard.
        Activity providerLogin = start(LoginActivity.class);
        type(providerLogin, R.id.email, register("provider", "Pia Provider"));
        type(providerLogin, R.id.password, "secret");
        click(providerLogin, R.id.btnLogin);
        waitFor(providerLogin::isFinishing);
        assertStarted(Provider_Profile.class, nextStarted());
    }

    @Test
    public void sessionLogsInChecksAndLogsOut() {
        // With no session, checkLogin() returns true and starts sign-in. Once a session exists it
        // returns false and starts nothing.
        UserSessionManager session = new UserSessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.checkLogin());
        assertStarted(LoginActivity.class, nextStarted());

        // These counters must survive until logoutUser(), which removes the id and brings the chat
        // count back to 0.
        session.createUserLoginSession("7", "provider");
        session.setChatNotificationCount(3);
        session.setAppNotificationCount(2);
        assertTrue(session.isUserLoggedIn());
        assertFalse(session.checkLogin());
        assertNull(nextStarted());
        assertEquals("7", session.getUserDetails().get("id"));
        assertEquals(3, session.getChatNotificationCount());
        assertEquals(2, session.getAppNotificationCount());

        session.logoutUser();
        Intent login = nextStarted();
        assertStarted(LoginActivity.class, login);
        // The flags are masked, so the check passes whatever other flags the logout intent
        // carries, as long as CLEAR_TASK is set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertFalse(session.isUserLoggedIn());
        assertNull(session.getUserDetails().get("id"));
        assertEquals(0, session.getChatNotificationCount());
    }

    @Test
    public void termsLoadTheirPage() {
        // getLastLoadedUrl() is the address the WebView was last asked to load.
        WebView webView = start(Term_Condition.class).findViewById(R.id.webview);
        assertEquals("http://admin.example/TermsAndConditions", shadowOf(webView).getLastLoadedUrl());
    }
}
