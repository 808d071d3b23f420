/*
 * Plain stand-in for the Applifier Impact ad network's client, not the network: whoever plays the
 * network (the example, a test) puts the campaign's reward items in rewardItems, the first being
 * the default. Once made, it answers the campaigns as the network would, on the main thread;
 * showImpact opens the ad and plays its video through, hideImpact closes it, both a moment later.
 */
package com.applifier.impact.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApplifierImpact {
    public static final Map<String, Map<String, String>> rewardItems = new LinkedHashMap<String, Map<String, String>>();
    public static ApplifierImpact instance;

    private static boolean debugMode;
    private static boolean testMode;

    private final IApplifierImpactListener listener;
    private Activity activity;
    /** The current reward item's key; null for the default one. */
    private String rewardItemKey;
    private boolean showing;

    public static void setDebugMode(boolean debugMode) {
        ApplifierImpact.debugMode = debugMode;
    }

    public static void setTestMode(boolean testMode) {
        ApplifierImpact.testMode = testMode;
    }

    public ApplifierImpact(Activity activity, final String gameId, IApplifierImpactListener listener) {
        instance = this;
        this.activity = activity;
        this.listener = listener;
        if (debugMode) {
            Log.d("ApplifierImpact", "game " + gameId + ", test mode " + testMode);
        }
        later(new Runnable() {
            @Override
            public void run() {
                if (gameId.isEmpty()) {
                    ApplifierImpact.this.listener.onCampaignsFetchFailed();
                } else {
                    ApplifierImpact.this.listener.onCampaignsAvailable();
                }
            }
        });
    }

    /** Runs what the network answers, or the ad does, after the current call has returned. */
    private static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void changeActivity(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<String> getRewardItemKeys() {
        return new ArrayList<String>(rewardItems.keySet());
    }

    public Map<String, String> getRewardItemDetailsWithKey(String rewardItemKey) {
        return rewardItems.get(rewardItemKey);
    }

    public String getCurrentRewardItemKey() {
        if (rewardItemKey == null && !rewardItems.isEmpty()) {
            return rewardItems.keySet().iterator().next();
        }
        return rewardItemKey;
    }

    public boolean setRewardItemKey(String rewardItemKey) {
        if (!rewardItems.containsKey(rewardItemKey)) {
            return false;
        }
        this.rewardItemKey = rewardItemKey;
        return true;
    }

    public void setDefaultRewardItemAsRewardItem() {
        rewardItemKey = null;
    }

    public boolean showImpact() {
        return showImpact(new LinkedHashMap<String, Object>());
    }

    /**
     * This stub ignores the options; Applifier Impact reads them, for example to mute the video's
     * sound.
     */
    public boolean showImpact(Map<String, Object> options) {
        if (showing || activity == null) {
            return false;
        }
        showing = true;
        final String playedKey = getCurrentRewardItemKey();
        later(new Runnable() {
            @Override
            public void run() {
                listener.onImpactOpen();
                listener.onVideoStarted();
                listener.onVideoCompleted(playedKey, false);
            }
        });
        return true;
    }

    public boolean hideImpact() {
        if (!showing) {
            return false;
        }
        showing = false;
        later(new Runnable() {
            @Override
            public void run() {
                listener.onImpactClose();
            }
        });
        return true;
    }
}
