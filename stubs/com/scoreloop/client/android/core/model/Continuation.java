/*
 * Plain stand-in for the Scoreloop leaderboard service's client: what a request completes with.
 */
package com.scoreloop.client.android.core.model;

public interface Continuation<T> {
    void withValue(T value, Exception error);
}
