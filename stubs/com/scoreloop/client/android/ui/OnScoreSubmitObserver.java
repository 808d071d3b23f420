/*
 * Plain stand-in for the Scoreloop leaderboard service's client: told how a score submit ended.
 */
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {
    void onScoreSubmit(int status, Exception error);
}
