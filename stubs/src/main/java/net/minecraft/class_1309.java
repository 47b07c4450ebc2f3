// Stand-in for the game's class_1309 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

public class class_1309 extends class_1297 {
    private final class_5131 attributes;
    private float health;
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private class_1282 lastDamageSource;
    private class_1309 lastHurtByMob;
    private class_1268 swingingHand;
    private boolean dead;
    public int hurtTime;
    public int deathTime;

    public class_1309(class_1299<? extends class_1309> type, class_1937 level) {
        super(type, level);
        class_5132 defaults = type == null ? null : FabricDefaultAttributeRegistry.getAttributes(type);
        if (defaults == null && type != null) defaults = type.defaultAttributes();
        this.attributes = new class_5131(defaults != null ? defaults : createLivingAttributes().method_26866());
        this.health = method_6063();
        for (class_1304 slot : class_1304.values()) equipment.put(slot, class_1799.field_8037);
    }

    /** The attributes every living entity has. */
    public static class_5132.class_5133 createLivingAttributes() {
        return class_5132.builder()
                .add(class_5134.field_23716)
                .add(class_5134.field_23718)
                .add(class_5134.field_23719)
                .add(class_5134.field_23724)
                .add(class_5134.field_23725);
    }

    public class_5131 attributes() { return attributes; }
    public class_1324 method_5996(class_1320 attribute) { return attributes.method_26842(attribute); }
    public double method_26825(class_1320 attribute) { return attributes.getValue(attribute); }

    public float method_6032() { return health; }
    public void method_6033(float health) { this.health = Math.max(0.0f, Math.min(health, method_6063())); }
    public float method_6063() { return (float) attributes.getValue(class_5134.field_23716); }
    public void heal(float amount) { if (health > 0) method_6033(health + amount); }
    public int method_6096() { return (int) Math.floor(attributes.getValue(class_5134.field_23724)); }

    @Override
    public boolean method_5805() { return super.method_5805() && health > 0.0f; }

    private boolean serverSide() {
        return method_37908() != null && !method_37908().field_9236;
    }

    /**
     * Hurting: on the server side the loader's ALLOW_DAMAGE event may refuse it; then the amount
     * comes off the health, the source and attacker are kept, and method_6078 runs when the
     * health runs out.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (dead || health <= 0.0f || method_31481()) return false;
        if (serverSide() && !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        lastDamageSource = source;
        if (source.method_5529() instanceof class_1309 attacker) lastHurtByMob = attacker;
        hurtTime = 10;
        // Damage comes straight off the health here, with no armor or resistance reduction and no
        // cooldown between hits. The game applies all of these, so the same hit takes off less
        // there.
        method_6033(health - Math.max(0.0f, amount));
        if (health <= 0.0f) method_6078(source);
        return true;
    }

    /** Death: marks the entity dead, fires the loader's AFTER_DEATH event; a non-player is then removed. */
    public void method_6078(class_1282 source) {
        if (dead) return;
        dead = true;
        health = 0.0f;
        if (serverSide()) ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        // A non-player is removed at once here. The game leaves it in place while deathTime counts
        // up, and removes it when deathTime reaches 20.
        if (!(this instanceof class_1657)) method_5650(class_5529.KILLED);
    }

    public boolean isDeadOrDying() { return dead || health <= 0.0f; }
    public void revive() { dead = false; health = method_6063(); }

    public class_1282 method_6081() { return lastDamageSource; }
    public class_1309 method_6065() { return lastHurtByMob; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (hurtTime > 0) hurtTime--;
        if (!isDeadOrDying()) {
            tickEffects();
            method_6007();
        } else {
            deathTime++;
        }
    }

    /** Per-tick movement and AI step; here it moves the entity by its motion, which then slows down. */
    public void method_6007() {
        // No gravity, block collision or AI applies here, unlike the game's step. The 0.6 factor
        // takes a motion of 1.0 down to 0.36 after two ticks.
        class_243 v = method_18798();
        if (v.field_1352 != 0 || v.field_1351 != 0 || v.field_1350 != 0) {
            method_5814(method_23317() + v.field_1352, method_23318() + v.field_1351, method_23321() + v.field_1350);
            class_243 slowed = new class_243(v.field_1352 * 0.6, v.field_1351 * 0.6, v.field_1350 * 0.6);
            method_18799(slowed.method_1027() < 1.0E-6 ? new class_243(0, 0, 0) : slowed);
        }
    }

    private void tickEffects() {
        for (class_1293 instance : new ArrayList<>(effects.values())) {
            if (!instance.tick(this)) {
                effects.remove(instance.method_5579());
                instance.method_5579().method_5562(this, attributes, instance.method_5578());
            }
        }
    }

    public boolean method_6092(class_1293 instance) {
        class_1291 effect = instance.method_5579();
        if (effect.method_5561()) {
            effect.method_5564(null, null, this, instance.method_5578(), 1.0);
            return true;
        }
        class_1293 old = effects.get(effect);
        if (old != null && old.method_5578() > instance.method_5578()) return false;
        if (old != null) effect.method_5562(this, attributes, old.method_5578());
        effects.put(effect, instance);
        effect.method_5555(this, attributes, instance.method_5578());
        return true;
    }

    public boolean method_6016(class_1291 effect) {
        class_1293 old = effects.remove(effect);
        if (old == null) return false;
        effect.method_5562(this, attributes, old.method_5578());
        return true;
    }

    public boolean method_6012() {
        if (effects.isEmpty()) return false;
        for (class_1291 effect : new ArrayList<>(effects.keySet())) method_6016(effect);
        return true;
    }

    public boolean method_6059(class_1291 effect) { return effects.containsKey(effect); }
    public class_1293 method_6112(class_1291 effect) { return effects.get(effect); }
    public Collection<class_1293> method_6026() { return effects.values(); }

    public class_1799 method_6118(class_1304 slot) { return equipment.get(slot); }
    @Override
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack == null ? class_1799.field_8037 : stack); }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    public void setItemInHand(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    public Iterable<class_1799> method_5661() {
        return List.of(method_6118(class_1304.field_6166), method_6118(class_1304.field_6172),
                method_6118(class_1304.field_6174), method_6118(class_1304.field_6169));
    }

    public Iterable<class_1799> method_5743() {
        List<class_1799> all = new ArrayList<>();
        all.add(method_6047());
        all.add(method_6079());
        for (class_1799 s : method_5661()) all.add(s);
        return all;
    }

    public class_1268 method_6058() { return swingingHand; }
    public void method_6104(class_1268 hand) { this.swingingHand = hand; }

    /** Melee attack: hurts the target by this entity's attack damage. */
    public boolean method_6121(class_1297 target) {
        float damage = (float) (attributes.has(class_5134.field_23721) ? attributes.getValue(class_5134.field_23721) : 1.0);
        class_1282 source = this instanceof class_1657 p
                ? method_37908().method_48963().method_48802(p) : method_37908().method_48963().method_48812(this);
        return target.method_5643(source, damage);
    }

    /** Knockback away from the direction (x, z). */
    public void method_6005(double strength, double x, double z) {
        strength *= 1.0 - attributes.getValue(class_5134.field_23718);
        if (strength <= 0) return;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-8) return;
        class_243 v = method_18798();
        method_18800(v.field_1352 / 2.0 - x / len * strength, method_24828() ? Math.min(0.4, v.field_1351 / 2.0 + strength) : v.field_1351, v.field_1350 / 2.0 - z / len * strength);
    }

    /** Whether a straight line from eye to eye is free (no block test here beyond distance). */
    public boolean method_6057(class_1297 other) {
        return other.method_37908() == method_37908() && method_5858(other) < 128.0 * 128.0;
    }

    public boolean method_6113() { return false; }

    @Override
    public void method_5652(class_2487 tag) {
        // Only these two values are written here. The game also saves attributes, active effects,
        // death time and more, so those reset to defaults after a save and load.
        tag.method_10548("Health", health);
        tag.method_10569("HurtTime", hurtTime);
    }

    @Override
    public void method_5749(class_2487 tag) {
        if (tag.method_10545("Health")) health = tag.method_10583("Health");
        hurtTime = tag.method_10550("HurtTime");
    }
}
