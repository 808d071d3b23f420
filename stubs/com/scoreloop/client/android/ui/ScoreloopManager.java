/*
 * Plain stand-in for the Scoreloop leaderboard service's client: keeps the session user's scores
 * and awards, and whether he rejected the terms of service.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.scoreloop.client.android.core.model.AwardList;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps scores and awards in memory for the process rather than sending them to Scoreloop's
 * servers: ending a game stores the score and reports success to the observer at once,
 * achieveAward ignores its toast and submit flags, and loadAchievements completes at once.
 */
public class ScoreloopManager {
    public static final int STATUS_SUCCESS_SCORE = 1;

    private final List<Score> scores = new ArrayList<Score>();
    private final Set<String> awards = new LinkedHashSet<String>();
    private OnScoreSubmitObserver onScoreSubmitObserver;
    private boolean achievementsLoaded;
    private boolean termsRejected;

    public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
        onScoreSubmitObserver = observer;
    }

    public void onGamePlayEnded(double result, int mode) {
        scores.add(new Score(result, mode, Session.getCurrentSession().getUser()));
        if (onScoreSubmitObserver != null) {
            onScoreSubmitObserver.onScoreSubmit(STATUS_SUCCESS_SCORE, null);
        }
    }

    public List<Score> getScores() {
        return scores;
    }

    public void achieveAward(String awardId, boolean showToast, boolean submitNow) {
        awards.add(awardId);
    }

    public void loadAchievements(Continuation<Boolean> continuation) {
        achievementsLoaded = true;
        continuation.withValue(true, null);
    }

    public boolean hasLoadedAchievements() {
        return achievementsLoaded;
    }

    public AwardList getAwardList() {
        return new AwardList(new ArrayList<String>(awards));
    }

    public boolean isAwardAchieved(String awardId) {
        return awards.contains(awardId);
    }

    public boolean userRejectedTermsOfService(Continuation<Boolean> continuation) {
        return termsRejected;
    }

    public void askUserToAcceptTermsOfService(Activity activity, final Continuation<Boolean> continuation) {
        new AlertDialog.Builder(activity)
                .setMessage("Accept the terms of service?")
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        termsRejected = false;
                        continuation.withValue(true, null);
                    }
                })
                .setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        termsRejected = true;
                        continuation.withValue(false, null);
                    }
                })
                .show();
    }
}
