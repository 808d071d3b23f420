/*
 * Checks the plugin.impact Lua module against the ApplifierImpact client, which answers on the
 * main looper. Each test's script requires the plugin and records every event its listener hears
 * as status, isError and rewardKey joined by spaces; events() joins those records with semicolons.
 * Reward items are set up again before each test because the map is static and shared.
 */
package plugin.impact;

import com.applifier.impact.android.ApplifierImpact;
import com.garvolio.chipchain.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest extends GameTest {
    private static final String LISTEN = "impact = require 'plugin.impact' events = {} function listener(e)"
            + " events[#events + 1] = e.status .. ' ' .. tostring(e.isError) .. ' ' .. tostring(e.rewardKey) end ";

    @Before
    public void playTheAdNetwork() {
        // Cleared first, since entries left over from another test would change the key order, and
        // the first key is the default.
        ApplifierImpact.rewardItems.clear();
        ApplifierImpact.rewardItems.put("coins", Map.of("name", "Coins", "amount", "100"));
        ApplifierImpact.rewardItems.put("gems", Map.of("name", "Gems", "amount", "5"));
    }

    private String events() {
        return lua("return table.concat(events, '; ')");
    }

    @Test
    public void requireGivesTheSevenFunctions() throws Exception {
        start(LISTEN);
        assertEquals("getRewardInfo getRewardKeys hideImpact init resetRewardKey setRewardKey showImpact",
                lua("local names = {} for name in pairs(impact) do names[#names + 1] = name end"
                        + " table.sort(names) return table.concat(names, ' ')"));
    }

    @Test
    public void initStartsTheSdkOnceAndTheListenerHearsTheCampaigns() throws Exception {
        // The second init, with another game id, is expected to return true without making a new
        // client, so only g1 is logged.
        start(LISTEN + "first = impact.init({gameId = 'g1'}, listener) second = impact.init({gameId = 'g2', testMode = false}, listener)");
        assertEquals("true true", lua("return tostring(first) .. ' ' .. tostring(second)"));
        assertEquals("onCampaignsAvailable false nil", events());
        assertEquals(Collections.singletonList("game g1, test mode true"), logs("ApplifierImpact"));
    }

    @Test
    public void anEmptyGameIdFailsTheFetchWithTheModesGiven() throws Exception {
        // An empty game id turns the client's answer into a fetch failure with isError true, and
        // testMode false reaches the client unchanged.
        start(LISTEN + "impact.init({gameId = '', debugMode = true, testMode = false}, listener)");
        assertEquals("onCampaignsFetchFailed true nil", events());
        assertEquals(Collections.singletonList("game , test mode false"), logs("ApplifierImpact"));
    }

    @Test
    public void showAndHidePlayTheAdToTheListener() throws Exception {
        start(LISTEN + "impact.init({gameId = 'g1'}, listener)");
        assertEquals("true true", lua("local shown = impact.showImpact({muteSounds = true})"
                + " return tostring(shown) .. ' ' .. tostring(impact.hideImpact())"));
        // The video plays the default reward item, coins, because it was the first key put in
        // rewardItems.
        assertEquals("onCampaignsAvailable false nil; onImpactOpen false nil; onVideoStarted false nil;"
                + " onVideoCompletedOK false coins; onImpactClose false nil", events());
    }

    @Test
    public void rewardKeysAreListedDetailedSetAndReset() throws Exception {
        start(LISTEN + "impact.init({gameId = 'g1'}, listener)");
        assertEquals("coins gems", lua("return table.concat(impact.getRewardKeys(), ' ')"));
        assertEquals("Gems 5", lua("local info = impact.getRewardInfo('gems') return info.name .. ' ' .. info.amount"));
        lua("impact.setRewardKey('gems')");
        // instance is the last client constructed, here the one init made.
        assertEquals("gems", ApplifierImpact.instance.getCurrentRewardItemKey());
        lua("impact.resetRewardKey()");
        // After a reset, the key falls back to the first entry, coins.
        assertEquals("coins", ApplifierImpact.instance.getCurrentRewardItemKey());
    }

    @Test
    public void afterExitingLateEventsReachNoListener() throws Exception {
        start(LISTEN + "impact.init({gameId = 'g1'}, listener)");
        // Destroying the game runs the listeners' onExiting, so an ad shown afterwards must add no
        // event.
        game.pause().stop().destroy();
        ApplifierImpact.instance.showImpact();
        assertEquals("onCampaignsAvailable false nil", events());
    }
}
