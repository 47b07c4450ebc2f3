/*
 * Holds a texture's name and resource location and turns them into a Lua table with Name, the full
 * location string under Path, its two parts under Namespace and TexturePath, and a __class tag of
 * TextureInstance.
 */
package dev.alrabex.modules.texture.Binding;

import net.minecraft.class_2960;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public final class MLuaTextureInstance {

    private final String name;
    private final class_2960 location;

    public MLuaTextureInstance(String name, class_2960 location) {
        this.name = name;
        this.location = location;
    }

    public String name()  { return name; }

    public class_2960 location() { return location; }

    /**
     * A new table is built on each call.
     */
    public LuaTable toLua() {
        LuaTable t = new LuaTable();
        t.set("Name",         LuaValue.valueOf(name));
        t.set("Path",         LuaValue.valueOf(location.toString()));
        t.set("Namespace",    LuaValue.valueOf(location.method_12836()));
        t.set("TexturePath",  LuaValue.valueOf(location.method_12832()));

        t.set("__class", LuaValue.valueOf("TextureInstance"));

        return t;
    }
}
