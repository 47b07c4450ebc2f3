/*
 * Contract for objects that can expose themselves as a Lua table.
 */
package dev.alrabex.core.service;

import org.luaj.vm2.LuaTable;

public interface LuaBackedService {
    LuaTable toLua();
}
