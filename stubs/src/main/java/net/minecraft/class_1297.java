// Stand-in for the game's class_1297 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public enum class_5529 { KILLED, field_26999 }

    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private final class_1299<?> type;
    private class_1937 level;
    private double x, y, z;
    private float yRot, xRot, yHeadRot, yBodyRot;
    private class_243 deltaMovement = new class_243(0, 0, 0);
    private class_238 bb = new class_238(0, 0, 0, 0, 0, 0);
    private final Set<String> tags = new HashSet<>();
    private class_5529 removalReason;
    private int fireTicks;
    private boolean onGround;
    private boolean inWater;
    private boolean sprinting;
    private boolean crouching;
    private boolean swimming;
    private class_2561 customName;
    protected final class_2945 field_6011;
    protected final class_5819 field_5974 = class_5819.method_43047();
    public boolean field_6007;
    public boolean field_6037;
    public int tickCount;

    public class_1297(class_1299<?> type, class_1937 level) {
        this.type = type;
        this.level = level;
        this.field_6011 = new class_2945(this);
        method_5693();
        method_5814(0, 0, 0);
    }

    /** Defines the entity's synched data values; called from the constructor. */
    protected void method_5693() {
    }

    /** Reads the subclass's own saved fields. */
    protected void method_5749(class_2487 tag) {
    }

    /** Writes the subclass's own saved fields. */
    protected void method_5652(class_2487 tag) {
    }

    /** Writes the entity's fields and calls the save hook. */
    public class_2487 save(class_2487 tag) {
        // The UUID is written as a string here; the game stores it as an array of four ints.
        tag.method_10582("UUID", uuid.toString());
        tag.method_10566("Pos", doubles(x, y, z));
        tag.method_10566("Motion", doubles(deltaMovement.field_1352, deltaMovement.field_1351, deltaMovement.field_1350));
        // Yaw and pitch get their own keys here, whereas the game saves them together as a
        // two-float Rotation list; the game also saves fire as a short and writes more fields,
        // such as air and fall distance.
        tag.method_10548("Yaw", yRot);
        tag.method_10548("Pitch", xRot);
        tag.method_10569("Fire", fireTicks);
        tag.method_10556("OnGround", onGround);
        class_2499 tagList = new class_2499();
        for (String t : tags) tagList.add(class_2519.method_23256(t));
        tag.method_10566("Tags", tagList);
        method_5652(tag);
        return tag;
    }

    /** Reads what save wrote and calls the load hook. */
    public void load(class_2487 tag) {
        if (tag.method_10545("UUID")) uuid = UUID.fromString(tag.method_10558("UUID"));
        if (tag.method_10545("Pos")) {
            class_2499 pos = (class_2499) tag.method_10580("Pos");
            method_5814(num(pos, 0), num(pos, 1), num(pos, 2));
        }
        if (tag.method_10545("Motion")) {
            class_2499 m = (class_2499) tag.method_10580("Motion");
            deltaMovement = new class_243(num(m, 0), num(m, 1), num(m, 2));
        }
        yRot = tag.method_10583("Yaw");
        xRot = tag.method_10583("Pitch");
        fireTicks = tag.method_10550("Fire");
        onGround = tag.method_10577("OnGround");
        tags.clear();
        if (tag.method_10545("Tags")) {
            for (Object t : (class_2499) tag.method_10580("Tags")) tags.add(((class_2519) t).method_10714());
        }
        method_5749(tag);
    }

    private static class_2499 doubles(double... values) {
        class_2499 list = new class_2499();
        for (double v : values) list.add(class_2489.method_23241(v));
        return list;
    }

    private static double num(class_2499 list, int i) {
        return ((class_2514) list.get(i)).method_10697();
    }

    /**
     * This only counts ticks and burns the fire timer down; no fire damage is dealt, unlike the
     * game, whose entity tick hurts burning entities.
     */
    public void method_5773() {
        tickCount++;
        if (fireTicks > 0) fireTicks--;
    }

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_5810() {
        return true;
    }

    public class_1269 interact(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public class_2596<class_2602> method_18002() {
        return new class_2604(this);
    }

    public class_4048 method_18377(class_4050 pose) {
        return type != null ? type.dimensions() : class_4048.method_18384(0.6f, 1.8f);
    }

    public int method_5628() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID method_5667() { return uuid; }
    public String method_5845() { return uuid.toString(); }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public class_1299<?> method_5864() { return type; }
    public class_1937 method_37908() { return level; }
    public void setLevel(class_1937 level) { this.level = level; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // The box always uses the standing pose; the game sizes it from the entity's current pose.
        class_4048 d = method_18377(class_4050.field_18076);
        double hw = d.field_18067 / 2.0;
        this.bb = new class_238(x - hw, y, z - hw, x + hw, y + d.field_18068, z + hw);
    }

    public void method_5859(double x, double y, double z) { method_5814(x, y, z); }

    public void method_5808(double x, double y, double z, float yRot, float xRot) {
        method_5814(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float method_36454() { return yRot; }
    public float method_36455() { return xRot; }
    public void method_36456(float yRot) { this.yRot = yRot; }
    public void method_36457(float xRot) { this.xRot = xRot; }
    public void method_5847(float yHeadRot) { this.yHeadRot = yHeadRot; }
    public void method_5636(float yBodyRot) { this.yBodyRot = yBodyRot; }
    public float yBodyRot() { return yBodyRot; }

    /** Entities without equipment ignore this. */
    public void method_5673(class_1304 slot, class_1799 stack) {
    }

    public class_243 method_18798() { return deltaMovement; }
    public void method_18799(class_243 v) { this.deltaMovement = v; }
    public void method_18800(double x, double y, double z) { this.deltaMovement = new class_243(x, y, z); }

    public class_238 method_5829() { return bb; }
    public float method_17681() { return method_18377(class_4050.field_18076).field_18067; }
    public float method_17682() { return method_18377(class_4050.field_18076).field_18068; }
    public float eyeHeight() { return method_17682() * 0.85f; }
    public double method_23320() { return y + eyeHeight(); }

    public class_243 method_5720() {
        double yr = Math.toRadians(yRot), xr = Math.toRadians(xRot);
        return new class_243(-Math.sin(yr) * Math.cos(xr), -Math.sin(xr), Math.cos(yr) * Math.cos(xr));
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5649(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean method_5805() { return removalReason == null; }
    public boolean method_31481() { return removalReason != null; }
    public class_5529 removalReason() { return removalReason; }

    public void method_5650(class_5529 reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void method_31472() { method_5650(class_5529.field_26999); }
    public void method_5768() { method_5650(class_5529.KILLED); }

    public java.util.Set<String> tags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    public void method_5639(int seconds) { fireTicks = Math.max(fireTicks, seconds * 20); }
    public boolean method_5809() { return fireTicks > 0; }

    public boolean method_24828() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean method_5799() { return inWater; }
    public void setInWater(boolean inWater) { this.inWater = inWater; }
    public boolean method_5624() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean method_18276() { return crouching; }
    public void setCrouching(boolean crouching) { this.crouching = crouching; }
    public boolean method_5681() { return swimming; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }

    public class_2561 customName() { return customName; }
    public void setCustomName(class_2561 name) { this.customName = name; }

    public class_2561 method_5477() {
        if (customName != null) return customName;
        return class_2561.method_43471(type != null ? type.method_5882() : "entity.unknown");
    }

    /**
     * This is the same as the plain name here; the game adds team formatting and a hover event.
     */
    public class_2561 method_5476() { return method_5477(); }
}
