/*
 * Gives each test a game started from a script string, a way to run Lua in that game's state, and
 * a way to read the log. start writes the script to a temporary file, adds the test as a runtime
 * listener and builds the activity. onLoaded runs while the activity is being created and keeps
 * the Lua state that lua then uses.
 */
package com.garvolio.chipchain;

import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts the game as the device does, with a main Lua script, then runs Lua in its state. */
public abstract class GameTest implements CoronaRuntimeListener {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so that a test can pause, stop and destroy the game before starting another.
     */
    protected ActivityController<CoronaActivity> game;
    private LuaState L;

    protected void start(String script) throws IOException {
        File main = folder.newFile();
        Files.write(main.toPath(), script.getBytes(StandardCharsets.UTF_8));
        CoronaEnvironment.addRuntimeListener(this);
        game = Robolectric.buildActivity(CoronaActivity.class, new Intent().putExtra("script", main.getPath())).setup();
        // Runs what the script queued on the main looper while it started, such as callbacks,
        // before the test reads anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the queued tasks run, runs a Lua chunk and gives its result as a string; then the tasks it queued run. */
    protected String lua(String chunk) {
        shadowOf(Looper.getMainLooper()).idle();
        L.load(chunk, "=test");
        // One result is asked for, so index -1 holds it. A chunk that returns nothing gives null,
        // and a number comes back in its string form.
        L.call(0, 1);
        String result = L.toString(-1);
        L.pop(1);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Gathers the message text of each Android log call made under this tag, as recorded by
     * ShadowLog.
     */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        L = runtime.getLuaState();
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
    }
}
