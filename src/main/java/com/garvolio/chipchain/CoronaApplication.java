/*
 * Each time the engine reports a new Lua state, registers three Lua modules into it, so a game
 * script can call them from its first line. The listener is added in the application's onCreate,
 * which Android runs before any of the app's activities, so the first runtime is covered too.
 */
package com.garvolio.chipchain;

import android.app.Application;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;

/**
 * The app's start: once the engine has made its Lua state, puts the AAExtras, AAFlurry and
 * AAScoreloop modules into it.
 */
public class CoronaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
            @Override
            public void onLoaded(CoronaRuntime runtime) {
                // Each module gets the application as its context and the runtime whose Lua state
                // it fills, in this order.
                new AAExtras(CoronaApplication.this, runtime).registerModule();
                new AAFlurry(CoronaApplication.this, runtime).registerModule();
                new AAScoreloop(CoronaApplication.this, runtime).registerModule();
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
        });
    }
}
