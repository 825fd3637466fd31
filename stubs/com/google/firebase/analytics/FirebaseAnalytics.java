// Stand-in for Firebase Analytics, which needs Google Play services (and a Firebase project) on a
// device: it sends nothing; each logged event is recorded (getLoggedEvents(): name, parameters).
// One instance per application (a Robolectric test's new application gets a new one).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics
{
    public static class Event
    {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static class Param
    {
        public static final String SCREEN_NAME = "screen_name";
    }

    private static FirebaseAnalytics instance;

    private final Context appContext;
    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics(Context appContext)
    {
        this.appContext = appContext;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext)
        {
            instance = new FirebaseAnalytics(appContext);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params)
    {
        events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
    }

    /** The events logged so far, oldest first: first = name, second = parameters. */
    public List<Pair<String, Bundle>> getLoggedEvents()
    {
        return events;
    }
}
