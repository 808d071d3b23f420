/*
 * Plain stand-in for the Scoreloop leaderboard service's leaderboards screen.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class LeaderboardsScreenActivity extends Activity {
}
