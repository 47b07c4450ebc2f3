/*
 * Declares an ordered NBT list tag, and create() supplies an in-memory implementation over an
 * ArrayList. The list accepts tags of mixed types.
 */
package dev.alrabex.mcapi.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract NBT list tag.
 */
public interface MCListTag extends MCTag {

    int size();

    String getString(int index);

    MCTag get(int index);

    void add(MCTag tag);

    void clear();

    static MCListTag create() {
        return new MCListTag() {
            private final List<MCTag> list = new ArrayList<>();

            @Override public int size() { return list.size(); }
            // The index is not guarded, so anything outside 0..size()-1 throws
            // IndexOutOfBoundsException. An in-range element that isn't a string tag yields an
            // empty string.
            @Override public String getString(int index) {
                MCTag tag = list.get(index);
                return tag instanceof MCStringTag s ? s.getAsString() : "";
            }
            @Override public MCTag get(int index) { return list.get(index); }
            @Override public void add(MCTag tag) { list.add(tag); }
            @Override public void clear() { list.clear(); }
            @Override public String getAsString() { return list.toString(); }
        };
    }
}
