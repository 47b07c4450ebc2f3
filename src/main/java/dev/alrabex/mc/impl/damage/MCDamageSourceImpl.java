/*
 * Adapts a wrapped Minecraft damage source to the MCDamageSource API. The two entity lookups
 * rewrap their result in a new MCEntityImpl. Each isX predicate passes a different class_8103
 * constant to method_48789 on the inner object and returns its answer.
 */
package dev.alrabex.mc.impl.damage;

import dev.alrabex.mc.impl.entity.MCEntityImpl;
import dev.alrabex.mcapi.damage.MCDamageSource;
import dev.alrabex.mcapi.entity.MCEntity;

/**
 * {@link MCDamageSource} 的实现，包装 Minecraft 的 DamageSource。
 */
public class MCDamageSourceImpl implements MCDamageSource {

    /** 包装的 Minecraft DamageSource */
    private final net.minecraft.class_1282 inner;

    public MCDamageSourceImpl(net.minecraft.class_1282 inner) {
        this.inner = inner;
    }

    /**
     * Exposes the wrapped object so other adapters can unwrap it. MCLivingEntityImpl.hurt does
     * this by casting, so that path only accepts sources built by this class.
     */
    public net.minecraft.class_1282 inner() {
        return inner;
    }

    @Override
    public MCEntity getEntity() {
        net.minecraft.class_1297 entity = inner.method_5529();
        // A null result from the inner source stays null rather than being wrapped. A non-null
        // result gets a new MCEntityImpl on every call, and that class defines no equals, so
        // results should not be compared by identity.
        return entity == null ? null : new MCEntityImpl(entity);
    }

    @Override
    public MCEntity getDirectEntity() {
        net.minecraft.class_1297 entity = inner.method_5526();
        return entity == null ? null : new MCEntityImpl(entity);
    }

    @Override
    public boolean isProjectile() {
        return inner.method_48789(net.minecraft.class_8103.field_42247);
    }

    @Override
    public boolean isExplosion() {
        return inner.method_48789(net.minecraft.class_8103.field_42249);
    }

    @Override
    public boolean isFall() {
        return inner.method_48789(net.minecraft.class_8103.field_42250);
    }

    @Override
    public boolean isFire() {
        return inner.method_48789(net.minecraft.class_8103.field_42246);
    }

    @Override
    public boolean isMagic() {
        return inner.method_48789(net.minecraft.class_8103.field_42248);
    }
}
