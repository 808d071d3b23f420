/*
 * Plain stand-in for the Scoreloop leaderboard service's client: the game's awards.
 */
package com.scoreloop.client.android.core.model;

import java.util.List;

public class AwardList {
    private final List<String> awardIdentifiers;

    public AwardList(List<String> awardIdentifiers) {
        this.awardIdentifiers = awardIdentifiers;
    }

    public List<String> getAwardIdentifiers() {
        return awardIdentifiers;
    }
}
