// Stand-in for the game's class_2487 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
    /**
     * This map keeps insertion order, and key iteration, write and toString all follow it. The
     * game's compound is backed by a hash map, so its order is not tied to insertion.
     */
    private final Map<String, class_2520> tags = new LinkedHashMap<>();

    public Set<String> method_10541() { return tags.keySet(); }

    public class_2520 method_10580(String key) { return tags.get(key); }

    public class_2520 method_10566(String key, class_2520 tag) {
        if (tag == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public void method_10551(String key) { tags.remove(key); }

    public boolean method_10545(String key) { return tags.containsKey(key); }

    private byte typeOf(String key) {
        class_2520 tag = tags.get(key);
        return tag == null ? 0 : tag.typeId();
    }

    /** Type 99 matches any numeric tag. */
    public boolean method_10573(String key, int type) {
        byte actual = typeOf(key);
        if (actual == type) return true;
        return type == 99 && actual >= 1 && actual <= 6;
    }

    private class_2514 numeric(String key) {
        return tags.get(key) instanceof class_2514 n ? n : null;
    }

    private byte getByte(String key) { class_2514 n = numeric(key); return n == null ? 0 : n.method_10698(); }

    public int method_10550(String key) { class_2514 n = numeric(key); return n == null ? 0 : n.method_10701(); }

    public long method_10537(String key) { class_2514 n = numeric(key); return n == null ? 0L : n.method_10699(); }

    public float method_10583(String key) { class_2514 n = numeric(key); return n == null ? 0F : n.method_10700(); }

    public double method_10574(String key) { class_2514 n = numeric(key); return n == null ? 0D : n.method_10697(); }

    public boolean method_10577(String key) { return getByte(key) != 0; }

    public String method_10558(String key) {
        return tags.get(key) instanceof class_2519 s ? s.method_10714() : "";
    }

    public class_2487 method_10562(String key) {
        return tags.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public class_2499 method_10554(String key, int elementType) {
        if (tags.get(key) instanceof class_2499 list) {
            if (list.isEmpty() || list.elementType() == elementType) return list;
        }
        return new class_2499();
    }

    public void method_10569(String key, int value) { tags.put(key, class_2497.of(value)); }

    public void method_10544(String key, long value) { tags.put(key, class_2503.method_23251(value)); }

    public void method_10548(String key, float value) { tags.put(key, class_2494.of(value)); }

    public void method_10549(String key, double value) { tags.put(key, class_2489.method_23241(value)); }

    public void method_10556(String key, boolean value) { tags.put(key, class_2481.method_23234(value)); }

    public void method_10582(String key, String value) { tags.put(key, class_2519.method_23256(value)); }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        tags.forEach((k, v) -> copy.tags.put(k, v.method_10707()));
        return copy;
    }

    @Override
    public class_2520 method_10707() { return method_10553(); }

    @Override
    public byte typeId() { return 10; }

    @Override
    public String method_10714() { return toString(); }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : tags.entrySet()) {
            out.writeByte(e.getValue().typeId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    @Override
    public boolean equals(Object o) { return o instanceof class_2487 c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }
}
