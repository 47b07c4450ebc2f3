// Stand-in for the game's class_2499 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();
    private byte type;

    /** The element type, 0 while empty. */
    public int elementType() { return items.isEmpty() ? 0 : type; }

    /**
     * A tag of type 0 (the end tag) is accepted here, unlike the game's list, which refuses it.
     */
    private boolean accepts(class_2520 tag) {
        if (tag == null) return false;
        if (items.isEmpty()) { type = tag.typeId(); return true; }
        return tag.typeId() == type;
    }

    @Override
    public int size() { return items.size(); }

    @Override
    public class_2520 get(int index) { return items.get(index); }

    @Override
    public class_2520 set(int index, class_2520 tag) {
        // A one-element list can take a tag of another type here and switch its element type,
        // while the game's list keeps its type and throws UnsupportedOperationException.
        if (items.size() == 1 && index == 0 && tag != null) type = tag.typeId();
        else if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + (tag == null ? -1 : tag.typeId()) + " to list of " + type);
        return items.set(index, tag);
    }

    @Override
    public void add(int index, class_2520 tag) {
        if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + (tag == null ? -1 : tag.typeId()) + " to list of " + type);
        items.add(index, tag);
    }

    @Override
    public class_2520 remove(int index) { return items.remove(index); }

    public class_2520 method_10534(int index) { return index >= 0 && index < items.size() ? items.get(index) : new class_2487(); }

    public class_2520 method_10536(int index) { return remove(index); }

    public boolean method_10606(int index, class_2520 tag) {
        if (tag == null || (items.size() > 1 && tag.typeId() != type)) return false;
        set(index, tag);
        return true;
    }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof class_2487 c ? c : new class_2487();
    }

    public String method_10608(int index) {
        if (index < 0 || index >= items.size()) return "";
        class_2520 tag = items.get(index);
        return tag instanceof class_2519 s ? s.method_10714() : tag.toString();
    }

    public class_2499 copy() {
        class_2499 copy = new class_2499();
        for (class_2520 tag : items) copy.add(tag.method_10707());
        return copy;
    }

    @Override
    public class_2520 method_10707() { return copy(); }

    @Override
    public byte typeId() { return 9; }

    @Override
    public String method_10714() { return toString(); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(items.size());
        for (class_2520 tag : items) tag.write(out);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (class_2520 tag : items) {
            if (sb.length() > 1) sb.append(',');
            sb.append(tag);
        }
        return sb.append(']').toString();
    }
}
