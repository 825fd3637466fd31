// Stand-in for Google Analytics (play-services-analytics), which needs Play services on a device:
// a tracker. It sends nothing: each hit it is sent is recorded (getHits()) with the tracker's
// fields merged in, under GA's own keys ("&tid" tracking id, "&cd" screen name, "&t" hit type,
// "&ec"/"&ea"/"&el" event category/action/label).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId)
    {
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName)
    {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> params)
    {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getHits()
    {
        return hits;
    }
}
