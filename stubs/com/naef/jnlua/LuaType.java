/*
 * Stand-in for JNLua's LuaType (no registry serves JNLua): Lua's value types, in Lua's own order.
 */
package com.naef.jnlua;

import org.luaj.vm2.LuaValue;

public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD;

    /** The type's name as Lua's type() gives it. */
    public String displayText() {
        return LuaValue.TYPE_NAMES[ordinal()];
    }
}
