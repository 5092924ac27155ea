package com.raldavex.clickoncomics;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the app-wide Volley queue, the image loader and the analytics tracker. Each request tag
 * has one entry in the queue's bookkeeping while any request with that tag is running.
 */
public class Application extends android.app.Application {

    /**
     * Set in onCreate; until then addToRequestQueue has no queue to add the request to.
     */
    private static RequestQueue sRequestQueue;
    /**
     * A set, so a tag given to two running requests is held once, and one removeFromQueue call for
     * it drops it.
     */
    private static final Set<String> sQueuedTags = new HashSet<>();
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sRequestQueue = Volley.newRequestQueue(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Gets the default tracker of this application, made from the global tracker configuration.
     */
    public synchronized Tracker getDefaultTracker() {
        // The method is synchronized, so two threads cannot each build a tracker here.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    public static <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        sQueuedTags.add(tag);
        sRequestQueue.add(request);
    }

    /**
     * Touches only the tag set; the request itself stays in the Volley queue.
     */
    public static void removeFromQueue(String tag) {
        sQueuedTags.remove(tag);
    }

    /**
     * Reflects only tags not yet removed by removeFromQueue, not the Volley queue's own state.
     */
    public static boolean isQueueEmpty() {
        return sQueuedTags.isEmpty();
    }
}
