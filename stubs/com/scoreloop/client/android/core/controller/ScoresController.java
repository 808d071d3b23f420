/*
 * Plain stand-in for the Scoreloop leaderboard service's client: loads the kept scores of a mode
 * and search list, ranked best first, at most the range length.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.User;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Ranks the scores the in-process manager holds for the set mode and search list, best result
 * first, capped at the range length, and calls the observer before returning, unlike Scoreloop's
 * client, which loads them from its servers.
 */
public class ScoresController extends RequestController {
    private SearchList searchList = SearchList.getGlobalScoreSearchList();
    private int mode;
    private int rangeLength = 25;
    private List<Score> scores = new ArrayList<Score>();

    public ScoresController(RequestControllerObserver observer) {
        super(observer);
    }

    public void setSearchList(SearchList searchList) {
        this.searchList = searchList;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRangeLength(int rangeLength) {
        this.rangeLength = rangeLength;
    }

    public List<Score> getScores() {
        return scores;
    }

    public void loadRangeForUser(User user) {
        List<Score> found = new ArrayList<Score>();
        for (Score score : ScoreloopManagerSingleton.get().getScores()) {
            if (score.getMode() == mode && searchList.holds(score)) {
                found.add(score);
            }
        }
        Collections.sort(found, new Comparator<Score>() {
            @Override
            public int compare(Score a, Score b) {
                return Double.compare(b.getResult(), a.getResult());
            }
        });
        scores = found.subList(0, Math.min(rangeLength, found.size()));
        for (int i = 0; i < scores.size(); i++) {
            scores.get(i).setRank(i + 1);
        }
        observer.requestControllerDidReceiveResponse(this);
    }
}
