package com.telbenix.sosapp.Utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue. Every screen and service adds its requests here, so the
 * queue's worker threads are started once per application instead of once per request.
 */
public class AppRequestQueue {

    private static RequestQueue queue;
    private static Context owner;

    public static synchronized RequestQueue get(Context context) {
        Context app = context.getApplicationContext();
        if (queue == null || owner != app) {
            if (queue != null) {
                queue.stop();
            }
            queue = Volley.newRequestQueue(app);
            owner = app;
        }
        return queue;
    }
}
