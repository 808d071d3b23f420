/*
 * Plain stand-in for the Scoreloop leaderboard service's client: a request with its observer.
 */
package com.scoreloop.client.android.core.controller;

public abstract class RequestController {
    protected final RequestControllerObserver observer;

    protected RequestController(RequestControllerObserver observer) {
        this.observer = observer;
    }
}
