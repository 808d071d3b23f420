/*
 * Plain stand-in for the Scoreloop leaderboard service's client: told how a request ended.
 */
package com.scoreloop.client.android.core.controller;

public interface RequestControllerObserver {
    void requestControllerDidFail(RequestController controller, Exception error);

    void requestControllerDidReceiveResponse(RequestController controller);
}
