/*
 * Declares a keyed NBT compound tag, and create() supplies an in-memory implementation backed by a
 * map. Typed getters look up the stored tag and fall back to a default when the key is absent or
 * holds another type. The defaults are an empty string for strings, zero for numbers, and null for
 * compounds and lists. Numeric getters accept any MCNumericTag rather than checking for one exact
 * numeric type.
 */
package dev.alrabex.mcapi.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Abstract NBT compound tag.
 */
public interface MCCompoundTag extends MCTag {

    Set<String> getAllKeys();

    MCTag get(String key);

    String getString(String key);

    void putString(String key, String value);

    void remove(String key);

    boolean contains(String key);

    boolean contains(String key, int type);

    MCCompoundTag getCompound(String key);

    MCListTag getList(String key, int type);

    int getInt(String key);

    long getLong(String key);

    double getDouble(String key);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putDouble(String key, double value);

    void put(String key, MCTag tag);

    static MCCompoundTag create() {
        return new MCCompoundTag() {
            // LinkedHashMap keeps entries in first-insertion order, and putting an existing key
            // again keeps its old position. getAllKeys hands out the map's live key view, so
            // removing through that set removes the entries.
            private final Map<String, MCTag> map = new LinkedHashMap<>();

            @Override public Set<String> getAllKeys() { return map.keySet(); }
            @Override public MCTag get(String key) { return map.get(key); }
            @Override public String getString(String key) {
                MCTag tag = map.get(key);
                return tag instanceof MCStringTag s ? s.getAsString() : "";
            }
            @Override public void putString(String key, String value) {
                map.put(key, MCStringTag.valueOf(value));
            }
            @Override public void remove(String key) { map.remove(key); }
            @Override public boolean contains(String key) { return map.containsKey(key); }
            // An absent key gives false for every type id.
            @Override public boolean contains(String key, int type) {
                MCTag tag = map.get(key);
                if (tag == null) return false;
                return switch (type) {
                    case 1 -> tag instanceof MCByteTag; // BYTE
                    case 3 -> tag instanceof MCIntTag;  // INT
                    case 4 -> tag instanceof MCLongTag; // LONG
                    case 6 -> tag instanceof MCDoubleTag; // DOUBLE
                    case 8 -> tag instanceof MCStringTag; // STRING
                    case 9 -> tag instanceof MCListTag; // LIST
                    case 10 -> tag instanceof MCCompoundTag; // COMPOUND
                    // Any other id only checks presence, so contains("k", 99) is true whenever "k"
                    // exists.
                    default -> true;
                };
            }
            @Override public MCCompoundTag getCompound(String key) {
                MCTag tag = map.get(key);
                return tag instanceof MCCompoundTag c ? c : null;
            }
            // The element type argument is ignored, so any stored list is returned whatever it
            // holds. The result is null if the key is missing or holds a non-list.
            @Override public MCListTag getList(String key, int type) {
                MCTag tag = map.get(key);
                return tag instanceof MCListTag l ? l : null;
            }
            @Override public int getInt(String key) {
                MCTag tag = map.get(key);
                // A missing key and a non-numeric tag both return 0, which can't be told apart
                // from a stored zero. Check contains(key, 3) first when that difference matters.
                return tag instanceof MCNumericTag n ? n.getAsInt() : 0;
            }
            @Override public long getLong(String key) {
                MCTag tag = map.get(key);
                return tag instanceof MCNumericTag n ? n.getAsLong() : 0L;
            }
            @Override public double getDouble(String key) {
                MCTag tag = map.get(key);
                return tag instanceof MCNumericTag n ? n.getAsDouble() : 0.0;
            }
            @Override public void putInt(String key, int value) {
                // The int tag is built inline, and its long and double views widen the same value.
                // getAsString gives the decimal text, so putInt("n", 7) stores a tag whose text is
                // "7".
                map.put(key, new MCIntTag() {
                    public double getAsDouble() { return value; }
                    public int getAsInt() { return value; }
                    public long getAsLong() { return value; }
                    public String getAsString() { return Integer.toString(value); }
                });
            }
            @Override public void putLong(String key, long value) {
                map.put(key, MCLongTag.valueOf(value));
            }
            @Override public void putDouble(String key, double value) {
                map.put(key, MCDoubleTag.valueOf(value));
            }
            @Override public void put(String key, MCTag tag) {
                map.put(key, tag);
            }
            // The text comes from Map.toString, giving {key=value, ...} in insertion order. Each
            // value is rendered by its toString, not by its getAsString.
            @Override public String getAsString() { return map.toString(); }
        };
    }
}
