/*
 * Wraps a class_2487 as an MCCompoundTag and forwards key-based reads, writes and removals to it.
 * Reads of nested tags return wrappers, built directly or through wrap, and put reduces a wrapper
 * to its raw tag through unwrap. The static pair wrap and unwrap is shared with MCListTagImpl, so
 * both classes map raw tag classes and wrappers the same way. Equality and text form come from the
 * wrapped compound.
 */
package dev.alrabex.mc.impl.nbt;

import dev.alrabex.mcapi.nbt.MCCompoundTag;
import dev.alrabex.mcapi.nbt.MCListTag;
import dev.alrabex.mcapi.nbt.MCTag;

import java.util.Set;

import net.minecraft.class_2481;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2494;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2503;
import net.minecraft.class_2514;
import net.minecraft.class_2519;
import net.minecraft.class_2520;

public class MCCompoundTagImpl implements MCCompoundTag {

    private final class_2487 inner;

    public MCCompoundTagImpl(class_2487 inner) {
        this.inner = inner;
    }

    /**
     * Null in gives null out; the constructor does no null check, so a wrapper built directly
     * around null throws NullPointerException on its first forwarded call.
     */
    public static MCCompoundTagImpl fromReal(class_2487 inner) {
        return inner == null ? null : new MCCompoundTagImpl(inner);
    }

    public class_2487 inner() {
        return inner;
    }

    @Override
    public Set<String> getAllKeys() {
        return inner.method_10541();
    }

    @Override
    public MCTag get(String key) {
        class_2520 tag = inner.method_10580(key);
        // A missing entry gives null here instead of reaching wrap, which throws on null.
        return tag == null ? null : wrap(tag);
    }

    @Override
    public String getString(String key) {
        return inner.method_10558(key);
    }

    @Override
    public void putString(String key, String value) {
        inner.method_10582(key, value);
    }

    @Override
    public void remove(String key) {
        inner.method_10551(key);
    }

    @Override
    public boolean contains(String key) {
        return inner.method_10545(key);
    }

    @Override
    public boolean contains(String key, int type) {
        return inner.method_10573(key, type);
    }

    @Override
    public MCCompoundTag getCompound(String key) {
        class_2487 tag = inner.method_10562(key);
        // The null check keeps a null result from becoming a wrapper around null.
        return tag == null ? null : new MCCompoundTagImpl(tag);
    }

    @Override
    public MCListTag getList(String key, int type) {
        class_2499 tag = inner.method_10554(key, type);
        return tag == null ? null : new MCListTagImpl(tag);
    }

    @Override
    public int getInt(String key) {
        return inner.method_10550(key);
    }

    @Override
    public long getLong(String key) {
        return inner.method_10537(key);
    }

    @Override
    public double getDouble(String key) {
        return inner.method_10574(key);
    }

    @Override
    public void putInt(String key, int value) {
        inner.method_10569(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        inner.method_10544(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        inner.method_10549(key, value);
    }

    @Override
    public void put(String key, MCTag tag) {
        // unwrap runs before anything is stored, so a wrapper type it does not know throws
        // IllegalArgumentException and the compound is left unchanged.
        inner.method_10566(key, unwrap(tag));
    }

    @Override
    public String getAsString() {
        return inner.method_10714();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equal only to another MCCompoundTagImpl whose wrapped compound is equal; hashCode hashes
        // that same object, which keeps the two consistent.
        if (o instanceof MCCompoundTagImpl that) return inner.equals(that.inner);
        return false;
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }

    @Override
    public String toString() {
        return inner.method_10714();
    }

    /**
     * Returns the raw tag held by a known wrapper class. A null tag fails every instanceof and
     * then throws NullPointerException at tag.getClass(). Any other MCTag implementation,
     * including the method-reference object that wrap returns for leftover tag types, is rejected
     * with IllegalArgumentException.
     */
    static class_2520 unwrap(MCTag tag) {
        if (tag instanceof MCCompoundTagImpl compound) {
            return compound.inner();
        }
        if (tag instanceof MCListTagImpl list) {
            return list.inner();
        }
        if (tag instanceof MCByteTagImpl byteTag) {
            return byteTag.inner();
        }
        if (tag instanceof MCDoubleTagImpl doubleTag) {
            return doubleTag.inner();
        }
        if (tag instanceof MCFloatTagImpl floatTag) {
            return floatTag.inner();
        }
        if (tag instanceof MCIntTagImpl intTag) {
            return intTag.inner();
        }
        if (tag instanceof MCLongTagImpl longTag) {
            return longTag.inner();
        }
        if (tag instanceof MCStringTagImpl stringTag) {
            return stringTag.inner();
        }
        // Catches the anonymous numeric wrapper built by wrap; the subclasses above would also
        // match here and give the same object, because each one passes its inner tag to this base
        // class.
        if (tag instanceof MCNumericTagImpl numericTag) {
            return numericTag.inner();
        }
        throw new IllegalArgumentException("Unknown MCTag type: " + tag.getClass());
    }

    /**
     * Inverse of unwrap. Null throws NullPointerException.
     */
    static MCTag wrap(class_2520 tag) {
        if (tag instanceof class_2487 compound) {
            return new MCCompoundTagImpl(compound);
        }
        if (tag instanceof class_2499 list) {
            return new MCListTagImpl(list);
        }
        // These typed checks must stay ahead of the class_2514 test. Each numeric wrapper passes
        // its raw type to the MCNumericTagImpl constructor, so every one is a class_2514; checked
        // later, a class_2497 would get the plain numeric wrapper instead of an MCIntTagImpl.
        if (tag instanceof class_2481 byteTag) {
            return new MCByteTagImpl(byteTag);
        }
        if (tag instanceof class_2489 doubleTag) {
            return new MCDoubleTagImpl(doubleTag);
        }
        if (tag instanceof class_2494 floatTag) {
            return new MCFloatTagImpl(floatTag);
        }
        if (tag instanceof class_2497 intTag) {
            return new MCIntTagImpl(intTag);
        }
        if (tag instanceof class_2503 longTag) {
            return new MCLongTagImpl(longTag);
        }
        if (tag instanceof class_2519 stringTag) {
            return new MCStringTagImpl(stringTag);
        }
        // Any other numeric tag, such as a short, gets the plain numeric wrapper, and any other
        // tag, such as an array, a wrapper that gives its text.
        if (tag instanceof class_2514 numericTag) {
            // MCNumericTagImpl is abstract, so the empty body makes an anonymous concrete
            // subclass; it defines no equals or hashCode, so two such wrappers around one tag
            // compare by identity.
            return new MCNumericTagImpl(numericTag) { };
        }
        return tag::method_10714;
    }
}
