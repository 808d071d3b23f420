/*
 * Plain stand-in for the Scoreloop leaderboard service's achievements screen.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class AchievementsScreenActivity extends Activity {
}
