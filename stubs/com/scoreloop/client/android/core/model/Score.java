/*
 * Plain stand-in for the Scoreloop leaderboard service's client: a player's result in a mode,
 * with its rank once a list is loaded.
 */
package com.scoreloop.client.android.core.model;

public class Score {
    private final double result;
    private final int mode;
    private final User user;
    private int rank;

    public Score(double result, int mode, User user) {
        this.result = result;
        this.mode = mode;
        this.user = user;
    }

    public double getResult() {
        return result;
    }

    public int getMode() {
        return mode;
    }

    public User getUser() {
        return user;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
