package com.telbenix.sosapp.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_User.Service_Notification;
import com.telbenix.sosapp.Service_User.UserSessionManager;
import com.telbenix.sosapp.Service_provider.NotificationsActivity;

import org.json.JSONObject;

/**
 * Asks the backend for the signed-in user's unread chat messages and service notifications, posts
 * a local notification for each count that rose since the last check, then stops.
 */
public class NotificationService extends Service {

    private static final String Notification_url = "https://api.backend.example/api/sos/Getunreadmsgcnt?";
    private static final String NotificationService_url = "https://api.backend.example/api/sos/Getnotificationcnt?";

    UserSessionManager session;
    private int pendingRequests;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        session = new UserSessionManager(this);
        if (!session.isUserLoggedIn()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String res_id = session.getUserDetails().get(UserSessionManager.KEY_ID);
        RequestQueue requestQueue = AppRequestQueue.get(this);
        pendingRequests = 2;
        requestQueue.add(countRequest(Notification_url + "id=" + res_id, true));
        requestQueue.add(countRequest(NotificationService_url + "id=" + res_id, false));
        return START_NOT_STICKY;
    }

    private JsonObjectRequest countRequest(String url, final boolean chat) {
        return new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int count = response.optInt("umsgcnt");
                int known = chat ? session.getChatNotificationCount() : session.getAppNotificationCount();
                if (response.optInt("status") == 1 && count > known) {
                    if (chat) {
                        session.setChatNotificationCount(count);
                    } else {
                        session.setAppNotificationCount(count);
                    }
                    showNotification(chat, count);
                }
                requestDone();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestDone();
            }
        });
    }

    private void showNotification(boolean chat, int count) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.sos)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setContentTitle(chat ? "New messages" : "New service notifications")
                .setContentText("You have " + count + " unread");
        Intent notifyIntent = new Intent(this, chat ? NotificationsActivity.class : Service_Notification.class);
        builder.setContentIntent(PendingIntent.getActivity(this, chat ? 2 : 3, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(chat ? 2 : 3, builder.build());
    }

    private void requestDone() {
        if (--pendingRequests == 0) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
