/*
 * The example: plays the host's part and no more. It launches the game's CoronaActivity under
 * Robolectric with a Lua script (example/main.lua, or the file given with -Dscript=FILE), lets
 * the queued tasks run as the engine's next frames would, and shows what the script printed and
 * what the program logged. It also plays the ad network, with two reward items.
 */
import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.applifier.impact.android.ApplifierImpact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        // Robolectric keeps Log calls to itself; streaming them to System.out shows what the
        // program logged.
        ShadowLog.stream = System.out;
        // The first item put is the campaign's default reward, and the LinkedHashMap keeps that
        // order.
        ApplifierImpact.rewardItems.put("coins", Map.of("name", "Coins", "amount", "100"));
        ApplifierImpact.rewardItems.put("gems", Map.of("name", "Gems", "amount", "5"));
        // Without -Dscript the extra is null and the activity reads main.lua.
        Intent intent = new Intent().putExtra("script", System.getProperty("script"));
        CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class, intent).setup().get();
        // Runs what the script and the ad network queued, as the engine's next frames would.
        shadowOf(Looper.getMainLooper()).idle();
        // Lists every screen the script started, with its extras.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started " + started.getComponent().getShortClassName() + " " + started.getExtras());
        }
    }
}
