/*
 * Plain stand-in for the Scoreloop leaderboard service's client: the one session, signed in as
 * this device's player.
 */
package com.scoreloop.client.android.core.model;

public class Session {
    private static final Session currentSession = new Session();

    private final User user = new User("player", "Player");

    public static Session getCurrentSession() {
        return currentSession;
    }

    public User getUser() {
        return user;
    }
}
