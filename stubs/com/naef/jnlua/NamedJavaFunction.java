/*
 * Stand-in for JNLua's NamedJavaFunction (no registry serves JNLua): a Java function with the
 * name it is registered under.
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
