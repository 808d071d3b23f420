/*
 * Plain stand-in for the Scoreloop leaderboard service's client: whose scores a list holds, all
 * players' or the session user's and his buddies' (he has none here).
 */
package com.scoreloop.client.android.core.model;

public class SearchList {
    private static final SearchList global = new SearchList();
    private static final SearchList buddies = new SearchList();

    public static SearchList getGlobalScoreSearchList() {
        return global;
    }

    public static SearchList getBuddiesScoreSearchList() {
        return buddies;
    }

    public boolean holds(Score score) {
        return this == global || score.getUser() == Session.getCurrentSession().getUser();
    }
}
