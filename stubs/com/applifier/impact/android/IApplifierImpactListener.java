/*
 * Plain stand-in for the Applifier Impact ad network's client: told what the ad does.
 */
package com.applifier.impact.android;

public interface IApplifierImpactListener {
    void onImpactClose();

    void onImpactOpen();

    void onVideoStarted();

    void onVideoCompleted(String rewardItemKey, boolean skipped);

    void onCampaignsAvailable();

    void onCampaignsFetchFailed();
}
