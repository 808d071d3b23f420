/*
 * Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher: a task sent from any thread runs
 * on the main thread with the runtime, after the current Lua call has returned, as the engine's
 * next frame.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        // Tasks get a fresh CoronaRuntime here, not the engine's own.
        this(new CoronaRuntime(luaState));
    }

    public void send(final CoronaRuntimeTask task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.executeUsing(runtime);
            }
        });
    }
}
