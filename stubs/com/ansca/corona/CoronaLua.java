/*
 * Stand-in for the Corona engine's CoronaLua helpers: listeners kept in the Lua registry.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public final class CoronaLua {
    public static final int REFNIL = -1;

    private CoronaLua() {
    }

    /** A function, or a table with a function under the given name. */
    public static boolean isListener(LuaState L, int index, String name) {
        if (L.type(index) == LuaType.FUNCTION) {
            return true;
        }
        if (L.type(index) != LuaType.TABLE) {
            return false;
        }
        L.getField(index, name);
        boolean isFunction = L.type(-1) == LuaType.FUNCTION;
        L.pop(1);
        return isFunction;
    }

    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        L.unref(LuaState.REGISTRYINDEX, ref);
    }
}
