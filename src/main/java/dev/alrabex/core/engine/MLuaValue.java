/*
 * Wraps any Java object as a script value; NIL wraps null.
 */
package dev.alrabex.core.engine;

public record MLuaValue(Object raw) {
    public static final MLuaValue NIL = new MLuaValue(null);
}
