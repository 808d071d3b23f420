/*
 * Stand-in for JNLua's LuaState (no registry serves JNLua), written over LuaJ, which runs the Lua.
 * It keeps a value stack in frames: a Java function that Lua calls sees its arguments at 1..n and
 * returns its top values; call() goes from Java into Lua, which may call Java again.
 */
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    private final List<LuaValue> stack = new ArrayList<LuaValue>();
    /** Where the current frame starts in the stack. */
    private int base;

    private LuaValue get(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = index > 0 ? base + index - 1 : stack.size() + index;
        return i >= base && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    private LuaValue function(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int callerBase = base;
                base = stack.size();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        push(args.arg(i));
                    }
                    int n = function.invoke(LuaState.this);
                    LuaValue[] results = new LuaValue[n];
                    for (int i = 0; i < n; i++) {
                        results[i] = LuaState.this.get(i - n);
                    }
                    return LuaValue.varargsOf(results);
                } finally {
                    stack.subList(base, stack.size()).clear();
                    base = callerBase;
                }
            }
        };
    }

    /** Compiles a chunk and pushes it as a function. */
    public void load(String chunk, String chunkName) {
        push(globals.load(chunk, chunkName));
    }

    /** Calls the function below the nargs arguments on top, leaving nresults results (-1: all). */
    public void call(int nargs, int nresults) {
        int at = stack.size() - nargs - 1;
        LuaValue function = stack.get(at);
        List<LuaValue> args = stack.subList(at + 1, stack.size());
        Varargs argValues = LuaValue.varargsOf(args.toArray(new LuaValue[0]));
        stack.subList(at, stack.size()).clear();
        // An error raised in the Lua escapes here as LuaJ's LuaError, where JNLua throws
        // LuaRuntimeException.
        Varargs results = function.invoke(argValues);
        int n = nresults < 0 ? results.narg() : nresults;
        for (int i = 1; i <= n; i++) {
            push(results.arg(i));
        }
    }

    /**
     * Makes the table of the module (global and package.loaded[moduleName], a dotted name giving
     * nested tables), puts the functions in it and leaves it on the stack.
     */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaValue loaded = globals.get("package").get("loaded");
        LuaValue module = loaded.get(moduleName);
        if (!module.istable()) {
            LuaValue table = globals;
            for (String part : moduleName.split("\\.")) {
                if (!table.get(part).istable()) {
                    table.set(part, new LuaTable());
                }
                table = table.get(part);
            }
            module = table;
            loaded.set(moduleName, module);
        }
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), function(function));
        }
        push(module);
    }

    public int getTop() {
        return stack.size() - base;
    }

    public void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushInteger(int n) {
        push(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        push(LuaValue.valueOf(s));
    }

    public void pushValue(int index) {
        push(get(index));
    }

    public void pushJavaFunction(JavaFunction function) {
        push(function(function));
    }

    public void newTable(int arrayCount, int recordCount) {
        push(new LuaTable(arrayCount, recordCount));
    }

    public LuaType type(int index) {
        return LuaType.values()[get(index).type()];
    }

    public boolean isNil(int index) {
        return get(index).isnil();
    }

    public boolean toBoolean(int index) {
        return get(index).toboolean();
    }

    public int toInteger(int index) {
        return get(index).toint();
    }

    public double toNumber(int index) {
        return get(index).todouble();
    }

    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public String checkString(int index) {
        checkType(index, LuaType.STRING, get(index).isstring());
        return get(index).tojstring();
    }

    public double checkNumber(int index) {
        checkType(index, LuaType.NUMBER, get(index).isnumber());
        return get(index).todouble();
    }

    public int checkInteger(int index) {
        return (int) checkNumber(index);
    }

    public void checkType(int index, LuaType type) {
        checkType(index, type, type(index) == type);
    }

    private void checkType(int index, LuaType type, boolean ok) {
        if (!ok) {
            LuaValue.argerror(index, type.displayText() + " expected, got " + type(index).displayText());
        }
    }

    public void getField(int index, String key) {
        push(get(index).get(key));
    }

    public void setField(int index, String key) {
        LuaValue table = get(index);
        table.set(key, popValue());
    }

    public void rawGet(int index, int key) {
        push(get(index).rawget(key));
    }

    public void rawSet(int index, int key) {
        LuaValue table = get(index);
        table.rawset(key, popValue());
    }

    /** Pops a key and pushes the key after it in the table at index and its value, if there is one. */
    public boolean next(int index) {
        LuaValue table = get(index);
        Varargs entry = table.next(popValue());
        if (entry.arg1().isnil()) {
            return false;
        }
        push(entry.arg1());
        push(entry.arg(2));
        return true;
    }

    /** Pops the value on top and keeps it in the table at index under a new key, which it returns. */
    public int ref(int index) {
        LuaValue table = get(index);
        LuaValue value = popValue();
        if (value.isnil()) {
            return -1;
        }
        int key = 1;
        while (!table.rawget(key).isnil()) {
            key++;
        }
        table.rawset(key, value);
        return key;
    }

    public void unref(int index, int reference) {
        get(index).rawset(reference, LuaValue.NIL);
    }
}
