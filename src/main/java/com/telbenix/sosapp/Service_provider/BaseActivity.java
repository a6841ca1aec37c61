/*
 * Provides a shared screen shell for subclasses to build on: initView sets the base layout, reads
 * the user id and type from UserSessionManager into static fields, wires the toolbar buttons, then
 * inflates the subclass layout into the content area and requests the unread counts. Chat and
 * service counts come from two GET requests keyed by the user id. Each compares the server count
 * with the count kept in the session, plays a sound and shows a badge when it rises, and cancels
 * the refresh spin. Tapping a badge icon calls a mark-read endpoint and opens the matching list
 * screen, and the popup menu routes each item by user type. initView must run before the activity
 * resumes, because onResume uses the session it creates.
 */
package com.telbenix.sosapp.Service_provider;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbenix.sosapp.Utils.AppRequestQueue;
import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_User.ChangedPassword;
import com.telbenix.sosapp.Service_User.DashBoardActivity;
import com.telbenix.sosapp.Service_User.ProfileActivity;
import com.telbenix.sosapp.Service_User.ServiceRequest_History;
import com.telbenix.sosapp.Service_User.Service_Notification;
import com.telbenix.sosapp.Service_User.SettingActivity;
import com.telbenix.sosapp.Service_User.UserSessionManager;
import com.telbenix.sosapp.Utils.NotificationService;
import com.telbenix.sosapp.Utils.SharedPreferenceUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Subclasses call initView with a title and a layout resource to get the common toolbar, badges,
 * popup menu and sign-out dialog around their own content.
 */
public class BaseActivity extends AppCompatActivity {
    public ImageView navigationView, backbtn;
    public ImageView btnRefresh;
    String count;
    /**
     * Static, so these values are shared by every BaseActivity instance and overwritten each time
     * any subclass runs initView; res_id is appended to every count and mark-read request.
     */
    public static String userEmail, userPassword,userType,res_id;
    public TextView tvMail;
    public ImageView btnCall;
    public ImageView btnSignout,btnNotification,btnChat;
    public TextView txtNotification;
    public TextView txtChatNotification;
    /**
     * All four endpoints end in '?', so each request method appends "id=" plus res_id as the only
     * query parameter: the first counts unread chat messages, the second marks them read, the
     * third counts service notifications, and the fourth marks those read.
     */
    private final String Notification_url = "https://api.backend.example/api/sos/Getunreadmsgcnt?";
    private final String ReadNotification_url = "https://api.backend.example/api/sos/Getunreadmsgupdate?";
    private final String NotificationService_url = " https://api.backend.example/api/sos/Getnotificationcnt?";
    private final String ReadNotificationService_url = "https://api.backend.example/api/sos/Getnotificationupdate?";
    TextView tvName,txtAppName;
    /**
     * Reloaded in onResume and on each refresh tap; stopAnimateRefreshButton cancels whichever
     * instance is current.
     */
    private Animation rotate;
    private ProgressDialog pDialog;
    private boolean doubleBackToExitPressedOnce = false;
    public Toolbar toolbar;
    public UserSessionManager session;
    private Handler mHandler;
    private String user,profile_image;
    String strNavigationView;
    byte[] byteArray = null;
    /**
     * Order matters: activity_base must be set first so findViewById can find the toolbar widgets,
     * and session must exist before any listener or the count check below uses it. Calling
     * setContentView again afterwards would replace the whole shell, including the toolbar.
     */
    public void initView(String title, int layoutID) {
        setContentView(R.layout.activity_base);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtAppName  =(TextView)findViewById(R.id.txtAppName);
        session = new UserSessionManager(this);
        initProgressDialog();
        // HashMap.get returns null for a missing key, so an absent id becomes the text "null" in
        // request URLs, and the menu handlers call userType.equals and therefore need usertype to
        // be present.
        HashMap<String, String> user = session.getUserDetails();
        res_id = user.get("id");
        userType = user.get("usertype");
        // Email and password come from SharedPreferenceUtil rather than the session map; the
        // sign-out handler clears that store.
        userEmail = new SharedPreferenceUtil().getUserEmail(BaseActivity.this);
        userPassword = new SharedPreferenceUtil().getUserPassword(BaseActivity.this);
        System.out.println("USER_Email:" + userEmail);
        System.out.println("Resgistered id:" + res_id);
        btnNotification = (ImageView) findViewById(R.id.btnNotification);
        txtNotification = (TextView) findViewById(R.id.count);
        btnChat = (ImageView) findViewById(R.id.btnChat);
        txtChatNotification = (TextView) findViewById(R.id.countChat);
        btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
        // A fresh rotation is loaded on every tap, and the listener attached in
        // startAnimateRefreshButton fires the count check with the toast flag set to true when the
        // spin starts.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.rotate);
                startAnimateRefreshButton();
            }
        });
        // Hides the service badge at once, before the mark-read request answers; the stored count
        // is reset only if the server returns status 1.
        btnNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNotification.setVisibility(View.INVISIBLE);
                readServiceNotification();
            }
        });
        // Hides the chat badge immediately, but the stored chat count is zeroed and the list
        // opened only after a status 1 reply.
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtChatNotification.setVisibility(View.INVISIBLE);
                readNotification();
            }
        });

        // Screens are matched by simple class name: Provider_Profile and DashBoardActivity show
        // the app name and hide the back button, and every other subclass does the opposite.
        // Renaming either class changes this without any compile error.
        if(getClass().getSimpleName().equals("Provider_Profile")||getClass().getSimpleName().equals("DashBoardActivity")){
            txtAppName.setVisibility(View.VISIBLE);
        }else{
            txtAppName.setVisibility(View.INVISIBLE);
        }
        backbtn = (ImageView)findViewById(R.id.backbtn);
        if(getClass().getSimpleName().equals("Provider_Profile")||getClass().getSimpleName().equals("DashBoardActivity")){
            backbtn.setVisibility(View.INVISIBLE);
        }else{
            backbtn.setVisibility(View.VISIBLE);
        }
        // Back only finishes this activity; unlike clickBackbtnUser and clickBackbtnProvider, it
        // starts no other screen.
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        btnCall = (ImageView) findViewById(R.id.btnCall);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_CALL dials the number directly with no confirmation screen; Android
                // requires the CALL_PHONE permission for it, and without that permission
                // startActivity throws a SecurityException.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:911"));
                startActivity(callIntent);
            }
        });

        navigationView = (ImageView) findViewById(R.id.btnNavigation);
        navigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the navigation icon, and the tapped view is also passed
                // on for the icon-showing helper.
                menuInflater(v);
            }
        });
        btnSignout = (ImageView) findViewById(R.id.btnSignout);
        btnSignout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
        // setContentBody needs the dynamicContent container from activity_base, and
        // checkNotifications needs session and the badge views, all of which are set above.
        setTitle(title);
        setContentBody(layoutID);
        checkNotifications(false);
    }

    /**
     * Requires rotate to be loaded. The counts are fetched when the spin starts, and every
     * response or error of either request cancels it, so the spin stops as soon as the first of
     * the two requests finishes.
     */
    private void startAnimateRefreshButton() {
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                checkNotifications(true);
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        btnRefresh.startAnimation(rotate);
    }
    /**
     * The null check covers a call made before any rotation has been loaded.
     */
    private void stopAnimateRefreshButton() {
        if (rotate != null) {
            rotate.cancel();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Loading here makes rotate non-null before any refresh tap, so the responses to the check
        // below always have an animation to cancel.
        rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        checkNotifications(false);
    }
    /**
     * Sends both count requests only when the session reports a logged-in user. The two requests
     * run independently and may finish in either order, and each one updates only its own badge
     * and stored count.
     */
    public void checkNotifications(boolean shouldShowToast) {
        if (session.isUserLoggedIn()) {
            getUnreadMsg(shouldShowToast);
            getUnreadServiceNotificationMsg(shouldShowToast);
        }
    }

    /**
     * Each run checks the login state and then, in the finally block, schedules itself again on
     * mHandler after mInterval milliseconds, so it repeats even if the check throws until
     * stopRepeatingTask removes it.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                session.isUserLoggedIn();
            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };
    /**
     * Delay between status checks in milliseconds; 5000 means one check every five seconds.
     */
    private int mInterval = 5000;
    /**
     * The first check runs immediately on the calling thread, and later runs are posted through
     * mHandler.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
    }
    /**
     * Removes only pending posts of mStatusChecker; a run already in progress still finishes.
     */
    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    public void clickBackbtnUser() {
        Intent callIntent = new Intent(BaseActivity.this, DashBoardActivity.class);
        startActivity(callIntent);
    }
    public void clickBackbtnProvider() {
        Intent callIntent = new Intent(BaseActivity.this, Provider_Profile.class);
        startActivity(callIntent);
    }
    /**
     * Compares the server's unread chat count with the stored one. A larger count is saved, plays
     * the sound and shows the badge; an equal or smaller count is just saved, and the badge shows
     * only if it is above zero. Example: stored 2 and server 5 gives a sound and badge "5"; server
     * 5 again gives no sound and the badge stays "5"; server 0 hides the badge.
     */
    public void getUnreadMsg(final boolean _canShowToast) {
        // Volley delivers both listeners on the main thread, which is why they update views and
        // show toasts directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                Notification_url+"id="+res_id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("DEBUG: BaseActivity_unreadMsg: " + response);
                try {
                    // A status other than 1 leaves the stored count and the badge as they were,
                    // but still stops the spin.
                    if (response.optInt("status") == 1) {
                        // umsgcnt is read as a string: a missing key gives an empty string and a
                        // non-numeric value also fails, so parseInt throws and the catch shows a
                        // toast and stops the spin.
                        int cnt = Integer.parseInt(response.optString("umsgcnt"));
                        if(cnt>session.getChatNotificationCount()){
                            session.setChatNotificationCount(cnt);
                            playNotificationSound();
                            txtChatNotification.setVisibility(View.VISIBLE);
                            txtChatNotification.setText("" + session.getChatNotificationCount());
                            System.out.println("DEBUG: IF_GetChatNotificationCount: " + session.getChatNotificationCount());

                        }else{
                            session.setChatNotificationCount(cnt);
                            if (session.getChatNotificationCount()>0) {
                                txtChatNotification.setVisibility(View.VISIBLE);
                                txtChatNotification.setText(""+session.getChatNotificationCount());

                            }
                            else {
                                txtChatNotification.setVisibility(View.INVISIBLE);
                            }
                            System.out.println("DEBUG: ELSE_GetChatNotificationCount: " + session.getChatNotificationCount());
                        }
                    }
                    stopAnimateRefreshButton();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Some error occured." + e.getMessage(), Toast.LENGTH_LONG).show();
                    stopAnimateRefreshButton();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure ends here, so the spin also stops on errors.
                Toast.makeText(getApplicationContext(), "Some error occured.", Toast.LENGTH_SHORT).show();
                stopAnimateRefreshButton();
            }
        });

// Adding request to request queue
        AppRequestQueue.get(this).add(jsonObjReq);
    }

    /**
     * Shows the blocking dialog and asks the server to mark chat messages read. Only on status 1
     * does it reset the stored chat count to zero and open NotificationsActivity; any other status
     * just closes the dialog.
     */
    public void readNotification() {
        showProgressDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                ReadNotification_url+"id="+res_id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before parsing, so it closes whether or not the handling
                // below throws.
                hideProgressDialog();
                try {
                    if (response.optInt("status") == 1) {
                        session.setChatNotificationCount(0);
                        txtChatNotification.setVisibility(View.INVISIBLE);
                        Intent notificationIntent = new Intent(getApplicationContext(),
                                NotificationsActivity.class);
                        startActivity(notificationIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Internet issue"+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "Some error occured.", Toast.LENGTH_SHORT).show();
            }
        });
        AppRequestQueue.get(this).add(jsonObjReq);
    }
    /**
     * Works the same way as getUnreadMsg, but uses the session's app notification count and the
     * service badge. It reads the same umsgcnt field name from this endpoint's reply.
     */
    public void getUnreadServiceNotificationMsg(final boolean _canShowToast) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                NotificationService_url+"id="+res_id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("DEBUG: BaseActivity_unreadServiceMsg: " + response);
                try {
                    if (response.optInt("status") == 1) {
                        int cnt = Integer.parseInt(response.optString("umsgcnt"));
                        if (cnt > session.getAppNotificationCount()) {
                            session.setAppNotificationCount(cnt);
                            System.out.println("DEBUG: IF_GetAppNotificationCount: " + session.getAppNotificationCount());
                            playNotificationSound();
                            txtNotification.setVisibility(View.VISIBLE);
                            txtNotification.setText("" + session.getAppNotificationCount());
                            System.out.println("DEBUG: IF_GetAppNotificationCount: " + session.getAppNotificationCount());
                        } else {
                            session.setAppNotificationCount(cnt);
                            if (session.getAppNotificationCount() > 0){
                                txtNotification.setVisibility(View.VISIBLE);
                                txtNotification.setText("" + session.getAppNotificationCount());

                            }else {
                                txtNotification.setVisibility(View.INVISIBLE);
                    }
                            System.out.println("DEBUG: ELSE_GetAppNotificationCount: " + session.getAppNotificationCount());
                        }
                    }
                    stopAnimateRefreshButton();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Some error occured." + e.getMessage(), Toast.LENGTH_LONG).show();
                    stopAnimateRefreshButton();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Some error occured.", Toast.LENGTH_SHORT).show();
                stopAnimateRefreshButton();
            }
        });

// Adding request to request queue
        AppRequestQueue.get(this).add(jsonObjReq);
    }
    /**
     * Unlike readNotification, this opens Service_Notification after any successful response;
     * status 1 additionally zeroes the stored count and hides the badge.
     */
    public void readServiceNotification() {
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                ReadNotificationService_url+"id="+res_id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("DEBUG: readNotificationUrl: " + response.toString());
                    hideProgressDialog();
                    if (response.optInt("status") == 1) {
                        session.setAppNotificationCount(0);
                        txtNotification.setVisibility(View.INVISIBLE);
                    }
                    Intent notificationIntent = new Intent(getApplicationContext(),
                            Service_Notification.class);
                    startActivity(notificationIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Some error occured." + e.getMessage(), Toast.LENGTH_LONG).show();
                    hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request this message is shown and the dialog closes without opening
                // the list.
                Toast.makeText(getApplicationContext(), "Sorry!No New Notification", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });

        // Adding request to request queue
        AppRequestQueue.get(this).add(jsonObjReq);
    }
    /**
     * Starts NotificationService with an explicit intent; calling it while the service is already
     * running delivers a new start to the existing instance instead of creating another.
     */
    public void startService() {
        startService(new Intent(this, NotificationService.class));
    }

    // Method to stop the service
    public void stopService(View view) {
        // The View parameter lets this be bound as a layout onClick handler; it overloads
        // Context.stopService(Intent) rather than overriding it.
        stopService(new Intent(this, NotificationService.class));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Builds the navigation popup from R.menu.menu. Items that depend on the role check userType
     * and open the matching screen; returning true marks a tap as handled, and false passes
     * unknown items on.
     */
    public void menuInflater(View view) {
        PopupMenu popup = new PopupMenu(this, navigationView);
        popup.getMenuInflater().inflate(R.menu.menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.dashboard:
                        // Any type other than "user" goes to Provider_Profile. The CLEAR_TASK and
                        // NEW_TASK flags make the home screen the new root of the task, so Back
                        // from it does not return here.
                        if (userType.equals("user"))
                        // Handle dashboard click
                        {
                            Intent intent = new Intent(BaseActivity.this, DashBoardActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return true;
                        }else {
                            Intent intent = new Intent(BaseActivity.this, Provider_Profile.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return true;

                        }
                    case R.id.profile:
                        // profileItem is looked up in the activity's own layout, not in the popup
                        // menu.
                        View profileItem = findViewById(R.id.profile);
                        if (userType.equals("user")) {

                            Intent intentU = new Intent(BaseActivity.this, ProfileActivity.class);
                            startActivity(intentU);
                            return true;
                        }
                        else {
                            Intent intentP = new Intent(BaseActivity.this, Provider_profileBuilder.class);
                            startActivity(intentP);
                            return true;
                        }
                    case R.id.changePassword:
                        Intent intentCP = new Intent(BaseActivity.this, ChangedPassword.class);
                        startActivity(intentCP);
                        return true;
                    // Only a provider opens Provider_Bank_deails; for any other type the tap is
                    // consumed with no action.
                    case R.id.serviceBooking:
                        if (userType.equals("provider"))
                        // Handle serviceBooking click
                        {

                            Intent intentSB = new Intent(BaseActivity.this, Provider_Bank_deails.class);
                            startActivity(intentSB);
                        }
                        return true;
                    // Both branches open ServiceRequest_History; the only difference is where true
                    // is returned.
                    case R.id.Invoice:
                        if (userType.equals("user")) {
                            // Handle Invoice click
                            Intent intentI = new Intent(BaseActivity.this, ServiceRequest_History.class);
                            startActivity(intentI);
                            return true;
                        }
                        else {
                            Intent intentI = new Intent(BaseActivity.this, ServiceRequest_History.class);
                            startActivity(intentI);
                        }

                        return true;
                    // Opens the homepage link in whichever installed app handles ACTION_VIEW for
                    // web URLs.
                    case R.id.Cross:

                        Uri uri = Uri.parse("http://www.app-homepage.example/");
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        return true;
                    case R.id.setting:
                        // Handle setting click
                        Intent intentI = new Intent(BaseActivity.this, SettingActivity.class);
                        startActivity(intentI);
                        return true;


                    default:
                        return false;
                }
            }
        });
        // Force to show Icon in popup menu
        MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), view);
        // MenuPopupHelper shows the PopupMenu's own menu instead of popup.show(), so icons appear,
        // anchored at the end edge of the tapped view. Item taps still reach the listener set
        // above through the menu's callback.
        menuHelper.setForceShowIcon(true);
        menuHelper.setGravity(Gravity.END);
        menuHelper.show();
    }

    /**
     * Inflating with a null parent means the layout_* attributes on the child's root are ignored
     * and LinearLayout defaults apply. The view is appended, so calling this twice stacks two
     * bodies.
     */
    public void setContentBody(int layoutID) {

        LinearLayout dynamicContent = (LinearLayout) findViewById(R.id.dynamicContent);
        View wizard = getLayoutInflater().inflate(layoutID, null);
        dynamicContent.addView(wizard);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates my_menu into the options menu; returning true lets the system display it.
        getMenuInflater().inflate(R.menu.my_menu, menu);
        return true;
    }


    /**
     * Asks for confirmation first. OK logs the session out and then clears the
     * SharedPreferenceUtil store, while Cancel only closes the dialog.
     */
    public void signOut() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sign out");
        builder.setMessage("Ready to Sign out?");

        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // positive button logic
                        session.logoutUser();
                        new SharedPreferenceUtil().clear(BaseActivity.this);
                    }
                });

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * The dialog is non-cancelable, so Back cannot dismiss it. Each request that shows it must
     * hide it on success, on error and on exception.
     */
    public void initProgressDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");
    }

    public void showProgressDialog() {

        pDialog.show();
    }

    /**
     * The isShowing check keeps repeated hide calls harmless.
     */
    public void hideProgressDialog() {

        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }


    }
    /**
     * Each alert gets its own player, which releases itself when playback completes, so alerts
     * that overlap play at the same time.
     */
    private void playNotificationSound() {
        MediaPlayer mp = MediaPlayer.create(this, R.raw.trembling);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

}
