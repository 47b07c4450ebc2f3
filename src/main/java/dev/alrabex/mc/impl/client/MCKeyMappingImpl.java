/*
 * Wraps a class_304 for MCKeyMapping, forwarding name, category, held state and click consumption
 * to the wrapped object. The bound key code is read through reflection on a field resolved once in
 * the static initialiser and shared by all instances, so getKeyCode only does the read and
 * conversion per call.
 */
package dev.alrabex.mc.impl.client;

import dev.alrabex.mcapi.client.MCKeyMapping;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.class_304;
import net.minecraft.class_3675;

/**
 * MCKeyMapping 的具体实现
 */
public class MCKeyMappingImpl implements MCKeyMapping {
    private static final Field KEY_FIELD;
    
    static {
        // Looked up once by the literal name "key", or else as the non-final instance field of the key type;
        // if no such field exists, class initialisation fails and every later use of this class errors.
        try {
            KEY_FIELD = findKeyField();
            KEY_FIELD.setAccessible(true);
        } catch (Exception e) {
            throw new RuntimeException("Failed to access KeyMapping.key field", e);
        }
    }

    /**
     * Tries the field named "key" first; if absent, returns the first declared field whose type is
     * exactly class_3675.class_306 and that is neither static nor final, in the order
     * getDeclaredFields yields them, which the JVM does not specify. With no match, the
     * NoSuchFieldException from the name lookup is rethrown.
     */
    public static Field findKeyField() throws NoSuchFieldException {
        try {
            return class_304.class.getDeclaredField("key");
        } catch (NoSuchFieldException e) {
            for (Field f : class_304.class.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getType() == class_3675.class_306.class && !Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    return f;
                }
            }
            throw e;
        }
    }
    
    private final class_304 inner;

    public MCKeyMappingImpl(class_304 inner) {
        this.inner = inner;
    }

    public static MCKeyMappingImpl fromReal(class_304 inner) {
        return inner == null ? null : new MCKeyMappingImpl(inner);
    }

    public class_304 inner() { return inner; }

    @Override
    public String getName() {
        return inner.method_1431();
    }

    @Override
    public String getCategory() {
        return inner.method_1423();
    }

    @Override
    public boolean isDown() {
        return inner.method_1434();
    }

    @Override
    public boolean consumeClick() {
        return inner.method_1436();
    }

    @Override
    public int getKeyCode() {
        try {
            // A reflective failure, a null key (NullPointerException) or a value of another type
            // (ClassCastException) is caught and reported as -1 instead of being thrown.
            class_3675.class_306 key = (class_3675.class_306) KEY_FIELD.get(inner);
            return key.method_1444();
        } catch (Exception e) {
            return -1;
        }
    }
}
