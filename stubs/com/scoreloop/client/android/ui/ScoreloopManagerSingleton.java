/*
 * Plain stand-in for the Scoreloop leaderboard service's client: the one manager.
 */
package com.scoreloop.client.android.ui;

public final class ScoreloopManagerSingleton {
    private static final ScoreloopManager manager = new ScoreloopManager();

    private ScoreloopManagerSingleton() {
    }

    public static ScoreloopManager get() {
        return manager;
    }
}
