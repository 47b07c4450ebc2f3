// Stand-in for the game's class_1282 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Set;

public class class_1282 {
    private final String msgId;
    private final class_1297 directEntity;
    private final class_1297 causingEntity;
    private final Set<class_8103> tags;

    public class_1282(String msgId, class_1297 directEntity, class_1297 causingEntity, class_8103... tags) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        // Tags are fixed on each source here, while in the game a source checks the tags of its
        // damage type's registry entry.
        this.tags = Set.of(tags);
    }

    /** The kind of damage, as the damage type registry keys it. */
    public static final class DamageType {
        /**
         * Types here are interned by message id and hold nothing else; the game's damage type also
         * carries scaling, exhaustion and effects and comes from a registry.
         */
        private static final java.util.Map<String, DamageType> BY_MSG_ID = new java.util.concurrent.ConcurrentHashMap<>();
        private final String msgId;

        private DamageType(String msgId) { this.msgId = msgId; }

        public static DamageType of(String msgId) { return BY_MSG_ID.computeIfAbsent(msgId, DamageType::new); }
        public String msgId() { return msgId; }

        @Override
        public String toString() { return msgId; }
    }

    public DamageType method_48792() { return DamageType.of(msgId); }

    public String method_5525() { return msgId; }
    public class_1297 method_5526() { return directEntity; }
    public class_1297 method_5529() { return causingEntity; }
    public boolean method_48789(class_8103 tag) { return tags.contains(tag); }

    @Override
    public String toString() { return "DamageSource (" + msgId + ")"; }

    /** The level's factory of damage sources (what the level hands out as its damage sources). */
    public static class Sources {
        public class_1282 method_48830() { return new class_1282("generic", null, null); }
        public class_1282 method_48813() { return new class_1282("inFire", null, null, class_8103.field_42246); }
        public class_1282 method_48807(class_1297 source) { return new class_1282("explosion", source, source, class_8103.field_42249); }
        public class_1282 method_48831() { return new class_1282("magic", null, null, class_8103.field_42248); }
        public class_1282 method_48827() { return new class_1282("fall", null, null, class_8103.field_42250); }
        public class_1282 method_48800(class_1297 projectile, class_1297 owner) { return new class_1282("arrow", projectile, owner, class_8103.field_42247); }
        public class_1282 method_48809() { return new class_1282("lightningBolt", null, null); }
        public class_1282 method_48802(class_1657 player) { return new class_1282("player", player, player); }
        public class_1282 method_48812(class_1309 mob) { return new class_1282("mob", mob, mob); }
    }
}
