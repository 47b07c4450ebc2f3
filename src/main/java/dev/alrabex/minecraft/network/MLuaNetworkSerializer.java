/*
 * Converts Lua call arguments to and from a tree of MLuaNetworkValue records, and writes that tree
 * to a class_2540 buffer as tagged bytes. Going out, fromLuaArgs sends each Lua value through
 * fromLua, tableFromLua and isArray, and encode or writePacketValue hands the result to
 * writeValue. Coming in, decode or readPacketValue runs readValue, readArray and readObject, and
 * toLuaArray rebuilds Lua values with toLua. Both directions count table nesting depth the same
 * way and reject anything past MAX_DEPTH. The decoding side also bounds the argument count and
 * each collection size before it allocates. writeValue and readValue share the tag numbers 0 to 7,
 * so the two must always change together.
 */
package dev.alrabex.minecraft.network;

import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.math.MLuaVector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2540;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public final class MLuaNetworkSerializer {
    /**
     * Limit on table nesting. Top-level values start at depth 0 and each table adds one for its
     * contents, so a value reached at depth 17 is rejected when converting from Lua and when
     * writing or reading the wire form.
     */
    private static final int MAX_DEPTH = 16;
    /**
     * Length cap, equal to 32767, passed for every string value and every object key, both when
     * writing and when reading.
     */
    private static final int MAX_STRING = Short.MAX_VALUE;
    /**
     * Upper bound on arguments per payload, checked by fromLuaArgs on the way out and by decode on
     * the way in.
     */
    private static final int MAX_ARGUMENTS = 64;

    private MLuaNetworkSerializer() {
    }

    public static List<MLuaNetworkValue> fromLuaArgs(Varargs args, int startIndex) {
        // Counts the arguments from startIndex through the last one inclusive; for example, narg 5
        // and startIndex 2 give 4. If startIndex is past the end the result is negative and is
        // clamped to zero, and the loop below then runs no times.
        int count = args.narg() - startIndex + 1;
        if (count < 0) {
            count = 0;
        }
        if (count > MAX_ARGUMENTS) {
            throw new LuaError("[MLua] Network payload has too many arguments: " + count);
        }
        List<MLuaNetworkValue> values = new ArrayList<>(count);
        for (int i = startIndex; i <= args.narg(); i++) {
            values.add(fromLua(args.arg(i), 0));
        }
        return values;
    }

    public static LuaValue[] toLuaArray(List<MLuaNetworkValue> values) {
        LuaValue[] lua = new LuaValue[values.size()];
        for (int i = 0; i < values.size(); i++) {
            lua[i] = toLua(values.get(i));
        }
        return lua;
    }

    /**
     * Writes the remote name with method_10788 and a limit of 128, then the argument count, then
     * each value at depth 0. decode reads these back in the same order.
     */
    public static void encode(MLuaNetworkPacket packet, class_2540 buf) {
        buf.method_10788(packet.remoteName(), 128);
        buf.method_10804(packet.arguments().size());
        for (MLuaNetworkValue value : packet.arguments()) {
            writeValue(value, buf, 0);
        }
    }

    public static MLuaNetworkPacket decode(class_2540 buf) {
        String remoteName = buf.method_10800(128);
        int count = buf.method_10816();
        // The count comes off the wire, so it is checked before the list is sized; a negative
        // count or one over MAX_ARGUMENTS aborts the whole packet.
        if (count < 0 || count > MAX_ARGUMENTS) {
            throw new IllegalArgumentException("[MLua] Invalid network argument count: " + count);
        }
        List<MLuaNetworkValue> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            values.add(readValue(buf, 0));
        }
        return new MLuaNetworkPacket(remoteName, values);
    }

    private static MLuaNetworkValue fromLua(LuaValue value, int depth) {
        if (depth > MAX_DEPTH) {
            throw new LuaError("[MLua] Network payload table nesting is too deep");
        }
        if (value.isnil()) {
            return new MLuaNetworkValue.Nil();
        }
        if (value.isboolean()) {
            return new MLuaNetworkValue.Bool(value.toboolean());
        }
        // Numbers are tested by exact type before isstring, because LuaJ reports numbers as
        // strings too and they would otherwise be sent as Str.
        if (value.type() == LuaValue.TNUMBER) {
            return new MLuaNetworkValue.Num(value.todouble());
        }
        if (value.isstring()) {
            return new MLuaNetworkValue.Str(value.tojstring());
        }
        if (value.istable()) {
            LuaTable table = value.checktable();
            // Tables tagged with a string __type of Vector3 or CFrame become fixed-shape values
            // and add no nesting depth. Any other __type falls through to plain table handling,
            // where __type is kept as an ordinary string key.
            LuaValue type = table.get("__type");
            if (type.isstring()) {
                String typeName = type.tojstring();
                if ("Vector3".equals(typeName)) {
                    return new MLuaNetworkValue.Vec3(
                            table.get("X").todouble(),
                            table.get("Y").todouble(),
                            table.get("Z").todouble());
                }
                if ("CFrame".equals(typeName)) {
                    MLuaCFrame cf = MLuaCFrame.fromLua(value);
                    return new MLuaNetworkValue.Cf(
                        cf.x(), cf.y(), cf.z(),
                        cf.r00(), cf.r01(), cf.r02(),
                        cf.r10(), cf.r11(), cf.r12(),
                        cf.r20(), cf.r21(), cf.r22());
                }
            }
            // Depth is incremented here, so the table's own elements are converted at depth + 1.
            return tableFromLua(table, depth + 1);
        }
        // Any type not matched above, such as a function, fails the whole argument list.
        throw new LuaError("[MLua] Unsupported network argument type: " + value.typename());
    }

    private static MLuaNetworkValue tableFromLua(LuaTable table, int depth) {
        // The array path reads keys 1, 2, 3 and so on until the first nil. isArray has already
        // checked that the keys are exactly 1..n, so no element is skipped.
        if (isArray(table)) {
            List<MLuaNetworkValue> values = new ArrayList<>();
            int i = 1;
            while (!table.get(i).isnil()) {
                values.add(fromLua(table.get(i++), depth));
            }
            return new MLuaNetworkValue.Arr(values);
        }
        // The map path keeps the order in which next() visits keys, and writeValue later puts
        // entries on the wire in that order. An empty table also ends up here and becomes an Obj
        // with no entries.
        Map<String, MLuaNetworkValue> values = new LinkedHashMap<>();
        LuaValue key = LuaValue.NIL;
        while (true) {
            Varargs next = table.next(key);
            key = next.arg1();
            if (key.isnil()) {
                break;
            }
            // Only real string keys are accepted; a numeric key, such as the 1 in {1, x = 2},
            // aborts conversion instead of being turned into text.
            if (key.type() != LuaValue.TSTRING) {
                throw new LuaError("[MLua] Network table maps only support string keys");
            }
            values.put(key.tojstring(), fromLua(next.arg(2), depth));
        }
        return new MLuaNetworkValue.Obj(values);
    }

    /**
     * True only when t[1] is set, every key is an integer of at least 1, and the largest key
     * equals the key count, which means the keys are exactly 1..n. Example: {10, 20, 30} has max 3
     * and count 3, so it is true. {[1] = a, [3] = b} has max 3 and count 2, so it is false and
     * goes to the map path, which then fails on the integer keys.
     */
    private static boolean isArray(LuaTable table) {
        if (table.get(1).isnil()) {
            return false;
        }
        int count = 0;
        int max = 0;
        LuaValue key = LuaValue.NIL;
        while (true) {
            Varargs next = table.next(key);
            key = next.arg1();
            if (key.isnil()) {
                break;
            }
            if (!key.isint()) {
                return false;
            }
            int intKey = key.toint();
            if (intKey < 1) {
                return false;
            }
            max = Math.max(max, intKey);
            count++;
        }
        return max == count;
    }

    private static LuaValue toLua(MLuaNetworkValue value) {
        if (value instanceof MLuaNetworkValue.Nil) {
            return LuaValue.NIL;
        }
        if (value instanceof MLuaNetworkValue.Bool b) {
            return LuaValue.valueOf(b.value());
        }
        if (value instanceof MLuaNetworkValue.Num n) {
            return LuaValue.valueOf(n.value());
        }
        if (value instanceof MLuaNetworkValue.Str s) {
            return LuaValue.valueOf(s.value());
        }
        if (value instanceof MLuaNetworkValue.Vec3 v) {
            return MLuaVector.vector3(v.x(), v.y(), v.z());
        }
        if (value instanceof MLuaNetworkValue.Cf c) {
            return new MLuaCFrame(
                    c.x(), c.y(), c.z(),
                    c.r00(), c.r01(), c.r02(),
                    c.r10(), c.r11(), c.r12(),
                    c.r20(), c.r21(), c.r22()).toLua();
        }
        // Arr becomes a 1-based sequence: list element i is stored at key i + 1.
        if (value instanceof MLuaNetworkValue.Arr a) {
            LuaTable table = new LuaTable();
            for (int i = 0; i < a.values().size(); i++) {
                table.set(i + 1, toLua(a.values().get(i)));
            }
            return table;
        }
        if (value instanceof MLuaNetworkValue.Obj o) {
            LuaTable table = new LuaTable();
            o.values().forEach((key, item) -> table.set(key, toLua(item)));
            return table;
        }
        return LuaValue.NIL;
    }

    public static void writePacketValue(MLuaNetworkValue value, class_2540 buf) {
        writeValue(value, buf, 0);
    }

    public static MLuaNetworkValue readPacketValue(class_2540 buf) {
        return readValue(buf, 0);
    }

    /**
     * Each value is a tag byte followed by its body: 0 nil, 1 boolean, 2 double, 3 string, 4 array
     * as count then elements, 5 object as count then key and value pairs, 6 three doubles, 7
     * twelve doubles. readValue must mirror this order exactly.
     */
    private static void writeValue(MLuaNetworkValue value, class_2540 buf, int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("[MLua] Network payload table nesting is too deep");
        }
        if (value instanceof MLuaNetworkValue.Nil) {
            buf.writeByte(0);
        } else if (value instanceof MLuaNetworkValue.Bool b) {
            buf.writeByte(1);
            buf.writeBoolean(b.value());
        } else if (value instanceof MLuaNetworkValue.Num n) {
            buf.writeByte(2);
            buf.writeDouble(n.value());
        } else if (value instanceof MLuaNetworkValue.Str s) {
            buf.writeByte(3);
            buf.method_10788(s.value(), MAX_STRING);
        } else if (value instanceof MLuaNetworkValue.Arr a) {
            buf.writeByte(4);
            buf.method_10804(a.values().size());
            // Children go one level deeper, matching readArray, which reads its elements at depth
            // + 1.
            a.values().forEach(item -> writeValue(item, buf, depth + 1));
        } else if (value instanceof MLuaNetworkValue.Obj o) {
            buf.writeByte(5);
            buf.method_10804(o.values().size());
            o.values().forEach((key, item) -> {
                buf.method_10788(key, MAX_STRING);
                writeValue(item, buf, depth + 1);
            });
        } else if (value instanceof MLuaNetworkValue.Vec3 v) {
            buf.writeByte(6);
            buf.writeDouble(v.x());
            buf.writeDouble(v.y());
            buf.writeDouble(v.z());
        } else if (value instanceof MLuaNetworkValue.Cf c) {
            buf.writeByte(7);
            buf.writeDouble(c.x());
            buf.writeDouble(c.y());
            buf.writeDouble(c.z());
            buf.writeDouble(c.r00());
            buf.writeDouble(c.r01());
            buf.writeDouble(c.r02());
            buf.writeDouble(c.r10());
            buf.writeDouble(c.r11());
            buf.writeDouble(c.r12());
            buf.writeDouble(c.r20());
            buf.writeDouble(c.r21());
            buf.writeDouble(c.r22());
        } else {
            throw new IllegalArgumentException("[MLua] Unsupported network value");
        }
    }

    private static MLuaNetworkValue readValue(class_2540 buf, int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("[MLua] Network payload table nesting is too deep");
        }
        // The tag byte selects the body layout that writeValue wrote. An unknown tag aborts,
        // because the rest of the buffer cannot be interpreted.
        int type = buf.readByte();
        return switch (type) {
            case 0 -> new MLuaNetworkValue.Nil();
            case 1 -> new MLuaNetworkValue.Bool(buf.readBoolean());
            case 2 -> new MLuaNetworkValue.Num(buf.readDouble());
            case 3 -> new MLuaNetworkValue.Str(buf.method_10800(MAX_STRING));
            case 4 -> readArray(buf, depth + 1);
            case 5 -> readObject(buf, depth + 1);
            case 6 -> new MLuaNetworkValue.Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            // Java evaluates constructor arguments left to right, so the twelve doubles are read
            // in the order writeValue wrote them, from x through r22.
            case 7 -> new MLuaNetworkValue.Cf(
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
            default -> throw new IllegalArgumentException("[MLua] Unknown network value type");
        };
    }

    /**
     * Every array element or object entry takes at least its one tag byte, so a size larger than
     * the bytes still readable cannot be valid. Rejecting it first keeps a bogus size from
     * allocating a huge list; for example, 5 readable bytes and a size of 1000 fail here.
     */
    private static int readCollectionSize(class_2540 buf) {
        int size = buf.method_10816();
        if (size < 0 || size > buf.readableBytes()) {
            throw new IllegalArgumentException("[MLua] Invalid network collection size: " + size);
        }
        return size;
    }

    private static MLuaNetworkValue readArray(class_2540 buf, int depth) {
        int size = readCollectionSize(buf);
        List<MLuaNetworkValue> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            values.add(readValue(buf, depth));
        }
        return new MLuaNetworkValue.Arr(values);
    }

    private static MLuaNetworkValue readObject(class_2540 buf, int depth) {
        int size = readCollectionSize(buf);
        Map<String, MLuaNetworkValue> values = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            // The key is read before its value, matching the writer. A duplicate key on the wire
            // is not rejected, and the later entry replaces the earlier one.
            values.put(buf.method_10800(MAX_STRING), readValue(buf, depth));
        }
        return new MLuaNetworkValue.Obj(values);
    }
}
