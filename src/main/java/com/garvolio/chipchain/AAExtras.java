/*
 * Exposes two Lua functions to a Corona app under the global module AAExtras: isMusicActive
 * reports whether the audio manager says music is playing, and aaidGetOrCreate returns one joined
 * identifier string. Both read the context stored by the constructor, so registerModule must run
 * after construction and before Lua calls either function. Each function catches its own
 * exceptions and still pushes exactly one result.
 */
package com.garvolio.chipchain;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.tapjoy.TapjoyConnect;

import java.util.UUID;

public class AAExtras {

	Context context;
	CoronaRuntime runtime;
    AAExtras self;

    //Извлекаем ядро Коруны, создаем класс
    public AAExtras(Context c, CoronaRuntime r) {
        context = c;
        runtime = r;
        self = this;
    }

    public void registerModule() {
        LuaState L = runtime.getLuaState();
        NamedJavaFunction[] javaCallingFunctions = new NamedJavaFunction[] {
                new AAExtrasIsMusicActiveLuaFunction(),
                new AAExtrasAAIDGetOrCreateLuaFunction()

        };

        // register leaves the new module table on the Lua stack, so the following pop keeps the
        // stack balanced for the caller.
        L.register("AAExtras", javaCallingFunctions);
        L.pop(1);

    }

    public class AAExtrasAAIDGetOrCreateLuaFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "aaidGetOrCreate";
        }
        @Override
        public int invoke(LuaState L) {
            DeviceUuidFactory uuidfactory;
            // All three parts start empty, so a failure skips the remaining steps but still yields
            // a string; if the UUID step throws, the result is just "__".
            String serial = "";
            String uuid = "";
            String tapjoy = "";


            try {
                uuidfactory = new DeviceUuidFactory(context);
                UUID auuid = uuidfactory.getDeviceUuid();
                uuid = auuid.toString();

                // Build.SERIAL is only read from Gingerbread on; older systems and read failures
                // both fall back to "NS".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    try {
                        serial = Build.SERIAL;
                    } catch (Exception e) {
                        serial = "NS";
                    }
                } else {
                    serial = "NS";
                }

                tapjoy = TapjoyConnect.getTapjoyConnectInstance().getUserID();
            } catch (Exception ex) {
                ex.printStackTrace();

            }

            // Parts are joined with underscores in the fixed order uuid, serial, Tapjoy user id;
            // returning 1 tells Lua that one value was pushed.
            L.pushString(uuid + "_" + serial + "_" + tapjoy);
            return 1;
        }
    }

    public class AAExtrasIsMusicActiveLuaFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "isMusicActive";
        }
        @Override
        public int invoke(LuaState L) {
            // Stays false when the audio service lookup or query throws.
            boolean isMusicActive=false;

            try {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                if (am.isMusicActive()) {
                    isMusicActive = true;
                }

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

            L.pushBoolean(isMusicActive);

            return 1;
        }
    }


}
