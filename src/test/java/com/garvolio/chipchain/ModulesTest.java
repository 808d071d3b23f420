/*
 * Checks, from Lua, what the three registered modules give a game script: their tables, the music
 * state, a kept device id, events logged under FlurryAgent, scores and achievements answered
 * through callbacks, the screens they start, login and terms answers, and calls with arguments of
 * the wrong kind. Each test starts a game with a short main script. It reads back what that script
 * stored in globals through lua, after the queued tasks have run.
 */
package com.garvolio.chipchain;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest extends GameTest {

    @Test
    public void theApplicationRegistersEachModuleAndMusicStateIsRead() throws Exception {
        // The script runs before any test code, so this first isMusicActive reads the audio
        // manager's default, false.
        start("modules = type(AAExtras) .. type(AAFlurry) .. type(AAScoreloop) music = AAExtras.isMusicActive()");
        assertEquals("tabletabletable", lua("return modules"));
        assertEquals("false", lua("return tostring(music)"));
        Context app = RuntimeEnvironment.getApplication();
        // The shadow turns music on, and the assertion below expects the very next call to see the
        // change.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        assertEquals("true", lua("return tostring(AAExtras.isMusicActive())"));
    }

    @Test
    public void deviceIdIsKeptAcrossCallsAndStarts() throws Exception {
        start("");
        String id = lua("return AAExtras.aaidGetOrCreate()");
        // The id is expected as three parts joined by underscores: a uuid, the device serial, and
        // a further part that is not empty.
        String[] parts = id.split("_");
        assertEquals(3, parts.length);
        UUID.fromString(parts[0]);
        assertEquals(Build.SERIAL, parts[1]);
        assertFalse(parts[2].isEmpty());
        assertEquals(id, lua("return AAExtras.aaidGetOrCreate()"));
        // Destroying the game and starting again makes a new activity and Lua state. The same id
        // must still come back, so it is kept outside both.
        game.pause().stop().destroy();
        start("");
        assertEquals(id, lua("return AAExtras.aaidGetOrCreate()"));
    }

    @Test
    public void flurryGetsTheSessionAndEventsWithTheirParameters() throws Exception {
        start("AAFlurry.startSession('KEY')");
        // logEvent given a table instead of a name must not raise into Lua, so the chunk still
        // reaches its return.
        assertEquals("went on", lua("AAFlurry.logEvent('won') AAFlurry.logEvent({}) AAFlurry.logEvent('level',"
                + " {3, score = 12, win = true, who = 'ann', extra = {}, [true] = 'skipped'}) return 'went on'"));
        lua("AAFlurry.endSession()");
        // Traced from the calls above: the {} call writes nothing, numbers come out as doubles (3
        // as 3.0), the array entry is keyed 1, a nested table is written as table, the boolean key
        // is dropped, and parameters print sorted by key.
        assertEquals(Arrays.asList("session started KEY", "event won {}",
                "event level {1=3.0, extra=table, score=12.0, who=ann, win=true}", "session ended KEY"),
                logs("FlurryAgent"));
    }

    @Test
    public void scoresComeBackRankedPerModeAndScope() throws Exception {
        // Mode 0 gets 120 and then 75.9, and mode 1 gets 5.
        start("AAScoreloop.setHighScore(0, 120) AAScoreloop.setHighScore(0, 75.9) AAScoreloop.setHighScore(1, 5)");
        lua("AAScoreloop.loadScores(0, 'Global', 'AllTime', 0, 10, function(e) global = e end)"
                + " AAScoreloop.loadScores(1, 'FriendsOnly', 'AllTime', 0, 10, function(e) friends = e end)"
                + " AAScoreloop.loadScores(0, 'Global', 'AllTime', 0, 1, function(e) top = e end)");
        // Mode 0 ranks 120 first and 75.9 second, shown as 75. The local player's score is that
        // lower one, at rank 2.
        assertEquals("loadScores 2: 1 120 120 Player Player, 2 75 75; local 2 75",
                lua("local d = global.data return global.name .. ' ' .. #d .. ': ' .. d[1].rank .. ' ' .. d[1].value"
                        + " .. ' ' .. d[1].formattedValue .. ' ' .. d[1].alias .. ' ' .. d[1].playerID .. ', ' .. d[2].rank"
                        + " .. ' ' .. d[2].value .. ' ' .. d[2].formattedValue .. '; local ' .. global.localPlayerScore.rank"
                        + " .. ' ' .. global.localPlayerScore.value"));
        // FriendsOnly on mode 1 sees only its score of 5. The last two arguments, 0 and 1, cut
        // mode 0 down to its top entry, 120.
        assertEquals("1 5, 1 120", lua("return #friends.data .. ' ' .. friends.data[1].value .. ', ' .. #top.data"
                + " .. ' ' .. top.data[1].value"));
    }

    @Test
    public void awardedAchievementsLoadComplete() throws Exception {
        start("AAScoreloop.awardAchievement('a1') AAScoreloop.awardAchievement('a2')"
                + " AAScoreloop.loadAchievements(function(e) got = e end)");
        assertEquals("loadAchievements 2: a1 100, a2 100", lua("local d = got.data return got.name .. ' ' .. #d .. ': '"
                + " .. d[1].identifier .. ' ' .. d[1].percentComplete .. ', ' .. d[2].identifier .. ' ' .. d[2].percentComplete"));
    }

    @Test
    public void theScoreloopScreensStart() throws Exception {
        start("AAScoreloop.showAchievements() AAScoreloop.showLeaderboards(3)");
        // The leaderboards screen is expected first and carries the requested mode in the extra
        // named mode.
        Intent leaderboards = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(LeaderboardsScreenActivity.class.getName(), leaderboards.getComponent().getClassName());
        assertEquals(3, leaderboards.getIntExtra("mode", 0));
        assertEquals(AchievementsScreenActivity.class.getName(),
                shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginAnswersTheCallback() throws Exception {
        start("AAScoreloop.login(function(e) login = e end)");
        assertEquals("login true", lua("return login.name .. ' ' .. tostring(login.data)"));
    }

    @Test
    public void termsNotRejectedAreAccepted() throws Exception {
        start("rejected = AAScoreloop.userRejectedTermsOfService() AAScoreloop.askUserToAcceptTerms(function(e) terms = e end)");
        // A user who never rejected the terms reads as false, and asking then answers with
        // isAccepted true.
        assertEquals("false askUserToAcceptTerms true",
                lua("return tostring(rejected) .. ' ' .. terms.name .. ' ' .. tostring(terms.isAccepted)"));
    }

    @Test
    public void wrongArgumentsRaiseNothingIntoLuaAndSubmitNothing() throws Exception {
        start("");
        // Mode 7 and the score 'x' are both wrong, yet none of these calls may raise an error into
        // Lua.
        assertEquals("went on", lua("AAScoreloop.loadScores(7, 'Global', 'AllTime', 0, 10) AAScoreloop.setHighScore(7, 'x')"
                + " AAScoreloop.loadScores(7, 'Global', 'AllTime', 0, 10, function(e) got = e end) return 'went on'"));
        // The load that has a callback still answers, with an empty data list, so nothing from the
        // bad calls was submitted.
        assertEquals("0", lua("return #got.data"));
    }
}
