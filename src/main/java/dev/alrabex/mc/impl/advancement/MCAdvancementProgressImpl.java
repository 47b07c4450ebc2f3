/*
 * Pairs an MCAdvancement with a progress object, answering isDone from that object and building a
 * fresh criterion map on each getCriteria call.
 */
package dev.alrabex.mc.impl.advancement;

import dev.alrabex.mcapi.advancement.MCAdvancement;
import dev.alrabex.mcapi.advancement.MCAdvancementProgress;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_167;

public class MCAdvancementProgressImpl implements MCAdvancementProgress {
    private final MCAdvancement advancement;
    private final class_167 inner;

    public MCAdvancementProgressImpl(MCAdvancement advancement, class_167 inner) {
        this.advancement = advancement;
        this.inner = inner;
    }

    /**
     * The advancement is stored as given, even if it is null. Only a null progress object makes
     * this return null.
     */
    public static MCAdvancementProgressImpl fromReal(MCAdvancement advancement, class_167 inner) {
        return inner == null ? null : new MCAdvancementProgressImpl(advancement, inner);
    }

    public class_167 inner() {
        return inner;
    }

    @Override
    public MCAdvancement getAdvancement() {
        return advancement;
    }

    @Override
    public boolean isDone() {
        return inner.method_740();
    }

    @Override
    public Map<String, Object> getCriteria() {
        // 返回 {criterion: bool}，done 的 criterion 记为 true
        Map<String, Object> result = new HashMap<>();
        // Keys from method_734 map to true and keys from method_731 map to false. The second loop
        // runs last, so a key found in both ends up false. For example, {a} and {b} give {a=true,
        // b=false}, and two empty sets give an empty map.
        for (String key : inner.method_734()) {
            result.put(key, true);
        }
        for (String key : inner.method_731()) {
            result.put(key, false);
        }
        return result;
    }
}
