/*
 * Holds a fixed, ordered list of building-block module classes, exposed through one static method.
 * The class has no state and cannot be instantiated. Only Class objects are listed, so calling
 * list() creates no module instances; turning them into modules, and any ordering beyond the
 * written one, is up to the caller.
 */
package dev.alrabex.module;

import dev.alrabex.modules.animation.AnimationModule;
import dev.alrabex.modules.attribute.AttributeModule;
import dev.alrabex.modules.bossbar.BossBarModule;
import dev.alrabex.modules.camera.CameraModule;
import dev.alrabex.modules.chat.ChatModule;
import dev.alrabex.modules.combat.CombatModule;
import dev.alrabex.modules.commands.CommandsModule;
import dev.alrabex.modules.config.ConfigModule;
import dev.alrabex.modules.coregui.GuiModule;
import dev.alrabex.modules.effects.EffectsModule;
import dev.alrabex.modules.enchantment.EnchantmentModule;
import dev.alrabex.modules.enums.EnumsModule;
import dev.alrabex.modules.events.EventsModule;
import dev.alrabex.modules.files.FilesModule;
import dev.alrabex.modules.input.InputModule;
import dev.alrabex.modules.loot.LootModule;
import dev.alrabex.modules.mixin.MixinModule;
import dev.alrabex.modules.modal.ModalModule;
import dev.alrabex.modules.network.NetworkModule;
import dev.alrabex.modules.players.PlayersModule;
import dev.alrabex.modules.quest.QuestModule;
import dev.alrabex.modules.recipe.RecipeModule;
import dev.alrabex.modules.region.RegionModule;
import dev.alrabex.modules.registry.RegistryModule;
import dev.alrabex.modules.run.RunModule;
import dev.alrabex.modules.tag.TagModule;
import dev.alrabex.modules.texture.TextureModule;
import dev.alrabex.modules.title.TitleModule;
import dev.alrabex.modules.ui.UIModule;
import dev.alrabex.modules.world.WorldModule;

import java.util.List;

/**
 * Static list of building-block classes bundled with the runtime.
 */
public final class MLuaModules {

    /**
     * The private constructor leaves list() as the only entry point, since no instance can be made
     * from outside.
     */
    private MLuaModules() {}

    /** All bundled module classes. */
    public static List<Class<? extends MLuaModule>> list() {
        // List.of returns an unmodifiable list, so add or remove calls on the result throw
        // UnsupportedOperationException. Element order is the order written here, from EnumsModule
        // first to GuiModule last. Every element must be non-null, because List.of rejects nulls.
        return List.of(
                EnumsModule.class,
                RegistryModule.class,
                UIModule.class,
                RunModule.class,
                CameraModule.class,
                CombatModule.class,
                ChatModule.class,
                CommandsModule.class,
                ConfigModule.class,
                EffectsModule.class,
                EnchantmentModule.class,
                EventsModule.class,
                FilesModule.class,
                InputModule.class,
                LootModule.class,
                MixinModule.class,
                ModalModule.class,
                NetworkModule.class,
                PlayersModule.class,
                RegionModule.class,
                RecipeModule.class,
                AnimationModule.class,
                QuestModule.class,
                AttributeModule.class,
                BossBarModule.class,
                TextureModule.class,
                TitleModule.class,
                WorldModule.class,
                TagModule.class,
                GuiModule.class
        );
    }
}
