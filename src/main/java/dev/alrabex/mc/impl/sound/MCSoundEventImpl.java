/*
 * Wraps a sound event and exposes its location as an API resource location, converting through
 * MCResourceLocationImpl.fromReal on each call. fromReal maps null to null, while the constructor
 * stores whatever it is given.
 */
package dev.alrabex.mc.impl.sound;

import dev.alrabex.mc.impl.core.MCResourceLocationImpl;
import dev.alrabex.mcapi.core.MCResourceLocation;
import dev.alrabex.mcapi.sound.MCSoundEvent;

import net.minecraft.class_3414;

/**
 * Implementation of {@link MCSoundEvent} that wraps a
 * {@link net.minecraft.sounds.SoundEvent}.
 */
public class MCSoundEventImpl implements MCSoundEvent {

    private final class_3414 inner;

    public MCSoundEventImpl(class_3414 inner) {
        this.inner = inner;
    }

    public class_3414 inner() {
        return inner;
    }

    @Override
    public MCResourceLocation getLocation() {
        return MCResourceLocationImpl.fromReal(inner.method_14833());
    }

    /**
     * Null maps to null here, unlike the enum converters in this module, which substitute a
     * default value.
     */
    public static MCSoundEventImpl fromReal(class_3414 inner) {
        return inner == null ? null : new MCSoundEventImpl(inner);
    }
}
