/*
 * Stand-in for the Corona engine's CoronaActivity, not a rebuilt engine: it makes the runtime and
 * its Lua state, tells the runtime listeners, and runs the game's main Lua script, the file named
 * by the intent's "script" extra (main.lua by default). require "plugin.x" makes plugin.x.LuaLoader
 * and calls it with the name. It draws nothing.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CoronaActivity extends Activity {
    private CoronaRuntime runtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.activity = this;
        runtime = new CoronaRuntime(new LuaState());
        LuaState L = runtime.getLuaState();
        L.load("table.insert(package.searchers, 2, ...)", "=plugins");
        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                String name = L.checkString(1);
                try {
                    L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException ex) {
                    L.pushString("\n\tno plugin " + name + ".LuaLoader: " + ex);
                }
                return 1;
            }
        });
        L.call(1, 0);
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onLoaded(runtime);
        }
        String script = getIntent().getStringExtra("script");
        try {
            String path = script == null ? "main.lua" : script;
            L.load(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), "@" + path);
            L.call(0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onStarted(runtime);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onSuspended(runtime);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onResumed(runtime);
        }
    }

    @Override
    protected void onDestroy() {
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onExiting(runtime);
        }
        super.onDestroy();
    }
}
