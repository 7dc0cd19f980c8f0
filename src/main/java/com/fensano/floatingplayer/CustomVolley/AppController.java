/*
 * Keeps a static handle to the running Application, set in onCreate, and one Volley request queue.
 * The queue is created on the first addToRequestQueue call and then reused for every later
 * request.
 */
package com.fensano.floatingplayer.CustomVolley;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Application class that keeps the app's one Volley request queue.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;

    /**
     * Returns null until the system has called onCreate on this Application.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is built from the application context, so it is not tied to any activity's
        // lifetime.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
