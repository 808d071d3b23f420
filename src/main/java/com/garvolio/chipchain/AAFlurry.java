/*
 * Bridges Lua to the FlurryAgent analytics library by registering the module AAFlurry with
 * startSession, logEvent and endSession functions, all using the context stored by the
 * constructor. startSession passes a key and that context to the agent, and endSession closes the
 * session with the same context. Plain events are logged directly on the calling thread, while
 * events with parameters are first converted from a Lua table into a string map and then handed
 * through the UI thread to a Corona runtime task. Every function swallows exceptions and returns
 * no values to Lua.
 */
package com.garvolio.chipchain;

import android.content.Context;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.flurry.android.FlurryAgent;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

public class AAFlurry {

	Context context;
	CoronaRuntime runtime;
    AAFlurry self;

    //Извлекаем ядро Коруны, создаем класс
    public AAFlurry(Context c, CoronaRuntime r) {
        context = c;
        runtime = r;
        self = this;
    }

    public void registerModule() {
        LuaState L = runtime.getLuaState();
        NamedJavaFunction[] javaCallingFunctions = new NamedJavaFunction[] {
                new AAFlurryStartSessionLuaFunction(),
                new AAFlurryLogEventLuaFunction(),
                new AAFlurryEndSessionLuaFunction()
        };

        // register pushes the module table, so it is popped to leave the Lua stack as it was.
        L.register("AAFlurry", javaCallingFunctions);
        L.pop(1);

    }

    public class AAFlurryEndSessionLuaFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "endSession";
        }
        @Override
        public int invoke(LuaState L) {
            try {

                FlurryAgent.onEndSession(context);

            } catch (Exception ex) {
                ex.printStackTrace();

            }

            // Zero means nothing is returned to Lua.
            return 0;
        }
    }

    public class AAFlurryLogEventLuaFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "logEvent";
        }
        @Override
        public int invoke(LuaState L) {
            try {
                int nArgs = L.getTop();
                // The argument count picks the form: one argument logs a bare event name, two log
                // a name with parameters, and any other count logs nothing.
                if (nArgs==1) //строка ивент
                {
                    FlurryAgent.logEvent(L.checkString(1));

                }
                else
                if (nArgs==2) //строка ивент + таблица параметров
                {
                    final String name = L.checkString(1);
                    L.checkType(2, LuaType.TABLE);
                    final Map<String, String> data = new HashMap<String, String>();

                    // Standard table walk: nil starts iteration at the first key, and each next
                    // call pushes a key and a value above the table at index 2.
                    L.pushNil();
                    while (L.next(2)) {
                        String key = null;
                        switch (L.type(-2)) {
                            case STRING:
                                key = L.toString(-2);
                                break;
                            case NUMBER:
                                // Numeric keys are converted through an integer, so the array key
                                // 3 becomes "3"; keys of any other type are skipped together with
                                // their values.
                                key = Integer.toString(L.toInteger(-2));
                                break;
                            default:
                                break;
                        }

                        if (key != null) {
                            String value = null;
                            switch (L.type(-1)) {
                                case STRING:
                                    value = L.toString(-1);
                                    break;

                                case NUMBER:
                                    // Numbers always become doubles, so a Lua value 5 is sent as
                                    // "5.0".
                                    value = Double.toString(L.toNumber(-1));
                                    break;

                                case BOOLEAN:
                                    value = Boolean.toString(L.toBoolean(-1));
                                    break;

                                default:
                                    // Tables, functions and other values are sent as their Lua
                                    // type name rather than their contents.
                                    value = L.type(-1).displayText();
                                    break;
                            }

                            if (value == null)
                                value = "";

                            data.put(key, value);
                        }

                        // Only the value is popped; the key must stay on the stack for the next
                        // call to next.
                        L.pop(1);
                    }

                    // Logging is deferred: the task is queued to the Corona runtime from the UI
                    // thread, so invoke returns before the event is logged, and errors thrown by
                    // the task are not caught here.
                    final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(runtime.getLuaState());
                    CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            CoronaRuntimeTask task = new CoronaRuntimeTask() {
                                public void executeUsing(CoronaRuntime runtime) {
                                    FlurryAgent.logEvent(name, data);
                                }
                            };
                            dispatcher.send(task);
                        }});

                }


            } catch (Exception ex) {
                ex.printStackTrace();

            }

            return 0;
        }
    }

    public class AAFlurryStartSessionLuaFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "startSession";
        }
        @Override
        public int invoke(LuaState L) {
            try {
                // checkString throws when the first argument is not a string, which the catch
                // below turns into a printed trace and no session start.
                String sessionKey = L.checkString(1);

                // Event and log flags are set both before and after the start call.
                FlurryAgent.setLogEvents(true);
                FlurryAgent.setLogEnabled(true);

                FlurryAgent.onStartSession(context, sessionKey);

                FlurryAgent.setLogEvents(true);
                FlurryAgent.setLogEnabled(true);


            } catch (Exception ex) {
                ex.printStackTrace();

            }

            return 0;
        }
    }

}
