/*
 * Plain stand-in for the Flurry analytics client (the served Flurry has no onStartSession(Context,
 * String) nor setLogEvents): it keeps the session's key and writes each event it is given to the
 * Android log, under the tag FlurryAgent, while logging is on.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static String sessionKey;
    private static boolean logEvents;
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static void setLogEvents(boolean logEvents) {
        FlurryAgent.logEvents = logEvents;
    }

    public static void setLogEnabled(boolean logEnabled) {
        FlurryAgent.logEnabled = logEnabled;
    }

    public static void onStartSession(Context context, String apiKey) {
        sessionKey = apiKey;
        log("session started " + sessionKey);
    }

    public static void onEndSession(Context context) {
        log("session ended " + sessionKey);
        sessionKey = null;
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, new TreeMap<String, String>());
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (logEvents) {
            log("event " + eventId + " " + new TreeMap<String, String>(parameters));
        }
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }
}
