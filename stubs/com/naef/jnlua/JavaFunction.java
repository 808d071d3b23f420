/*
 * Stand-in for JNLua's JavaFunction (no registry serves JNLua): a Java function that Lua calls.
 */
package com.naef.jnlua;

public interface JavaFunction {
    /** Sees its arguments at 1..n of the stack and returns how many of its top values it returns. */
    int invoke(LuaState L);
}
