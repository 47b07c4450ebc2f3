package dev.alrabex.modules.animation;

import dev.alrabex.loaderapi.EventBridge;
import dev.alrabex.minecraft.animation.MLuaAnimationController;
import dev.alrabex.minecraft.binding.MLuaAnimationBindings;
import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.animation.Service.MLuaAnimationService;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_310;

import org.luaj.vm2.Globals;

/**
 * <p>Contributes:</p>
 * <ul>
 *   <li>{@code Animation} service (Create, RegisterAnimation, GetRegisteredAnimations, etc.) and global</li>
 *   <li>Client and server tick events: tick animation controller; client disconnect cleanup</li>
 * </ul>
 */
public class AnimationModule implements MLuaModule {

    /** Ids the integrated server advanced since the last client tick; the client tick skips each once. */
    private static final Set<Integer> SERVER_ADVANCED = ConcurrentHashMap.newKeySet();

    @Override
    public String id() { return "animation"; }

    @Override
    public int priority() { return 15; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
                new ServiceEntry("Animation", MLuaAnimationService::new));
    }

    @Override
    public void contributeGlobals(Globals globals) {
        // The Lua global comes from the bindings table. It is a separate table from the service
        // table registered under the same name in services().
        globals.set("Animation", MLuaAnimationBindings.createAnimationTable());
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        // Service
        docs.service("Animation", "MLuaAnimationService",
                "Service for creating and managing animations.", "services/animation.html");

        // Classes
        docs.clazz("Animation", "MLuaAnimationBindings",
                "Represents a keyframe animation with bone poses.", "classes/animation.html", "Instance");
        docs.clazz("AnimationTrack", "MLuaAnimationBindings",
                "A playing instance of an animation on an entity.", "classes/animation-track.html", "Instance");

    }

    @Override
    public void registerEvents(EventBridge events) {
        // Every client tick advances each tracked id by the same fixed 0.05. Ids with no entity in
        // the current level are skipped but stay tracked. Nothing runs while field_1687 is null.
        events.onClientTickEnd(() -> {
            var mc = class_310.method_1551();
            class_1937 level = mc.field_1687;
            if (level != null) {
                for (int entityId : MLuaAnimationController.getTrackedEntityIds()) {
                    // The integrated server's tick already advanced this id since the last client tick.
                    if (SERVER_ADVANCED.remove(entityId)) continue;
                    if (level.method_8469(entityId) != null) {
                        MLuaAnimationController.tickEntity(entityId, 0.05f);
                    }
                }
            }
        });
        // The client tick uses the same static controller; on an integrated server the ids advanced
        // here are marked so that the client tick skips them once. This runs once for each level
        // that ends a tick.
        events.onServerLevelTickEnd(levelObj -> {
            class_1937 level = (class_1937) levelObj;
            boolean integrated = level.method_8503() != null && !level.method_8503().method_3816();
            for (int entityId : MLuaAnimationController.getTrackedEntityIds()) {
                if (level.method_8469(entityId) != null) {
                    MLuaAnimationController.tickEntity(entityId, 0.05f);
                    if (integrated) SERVER_ADVANCED.add(entityId);
                }
            }
        });

        // Only a client disconnect clears the controller. Nothing here clears it on the server
        // side.
        events.onClientDisconnect(() -> {
            MLuaAnimationController.clearAll();
            SERVER_ADVANCED.clear();
        });
    }
}
