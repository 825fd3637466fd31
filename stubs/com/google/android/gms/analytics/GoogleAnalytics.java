// Stand-in for Google Analytics (play-services-analytics), which needs Play services on a device:
// makes the trackers. One instance per application (a Robolectric test's new application gets a
// new one).
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics
{
    private static GoogleAnalytics instance;

    private final Context appContext;

    private GoogleAnalytics(Context appContext)
    {
        this.appContext = appContext;
    }

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext)
        {
            instance = new GoogleAnalytics(appContext);
        }
        return instance;
    }

    /** A tracker that sends its hits to the given property ("UA-..."). */
    public Tracker newTracker(String trackingId)
    {
        return new Tracker(trackingId);
    }
}
