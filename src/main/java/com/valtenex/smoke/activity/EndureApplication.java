/*
 * Keeps a static handle to the running Application, set in onCreate, so code without a Context can
 * reach it. The Google Analytics tracker and a lazily built Volley queue are both reached through
 * that handle.
 */
package com.valtenex.smoke.activity;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

/**
 * Holds the app's one Volley queue and hands out the analytics tracker.
 */
public class EndureApplication extends Application {
    private static EndureApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static EndureApplication getInstance() {
        return instance;
    }

    public static Tracker getGaTracker() {
        return EasyTracker.getInstance(instance);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // The queue is built on the first request and reused for every later one, so all callers
        // share one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(req);
    }
}
