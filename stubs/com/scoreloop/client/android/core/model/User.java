/*
 * Plain stand-in for the Scoreloop leaderboard service's client: a player.
 */
package com.scoreloop.client.android.core.model;

public class User {
    private final String login;
    private final String displayName;

    public User(String login, String displayName) {
        this.login = login;
        this.displayName = displayName;
    }

    public String getLogin() {
        return login;
    }

    public String getDisplayName() {
        return displayName;
    }
}
