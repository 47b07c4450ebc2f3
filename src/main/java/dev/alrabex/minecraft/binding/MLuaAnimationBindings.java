/*
 * Exposes animations to Lua. createAnimationTable builds a namespace holding the shared Animation
 * and AnimationTrack class tables from MLuaClassRegistry, plus three enum constant tables.
 * wrapAnimation and wrapTrack turn Java objects into Lua tables whose functions close over that
 * object. Animation.new parses a keyframe table through MLuaAnimation.fromLuaTable and wraps the
 * result, but AnimationTrack.new always raises an error, so track tables only come from wrapTrack.
 * Each wrapper gets its class as metatable __index, so shared methods such as IsA resolve through
 * the registry chain up to Instance.
 */
package dev.alrabex.minecraft.binding;

import dev.alrabex.common.enums.AnimationPriority;
import dev.alrabex.common.enums.EasingDirection;
import dev.alrabex.common.enums.EasingStyle;
import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.minecraft.animation.MLuaAnimation;
import dev.alrabex.minecraft.animation.MLuaAnimationTrack;
import dev.alrabex.modules.enums.MLuaEnumValue;

import java.util.HashMap;
import java.util.Map;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

public final class MLuaAnimationBindings {
    private static final Map<Integer, LuaTable> TRACK_CACHE = new HashMap<>();
    /**
     * Reassigned on every createAnimationTable call, but getOrCreate returns the same registry
     * table for a name, so the field keeps pointing at one object after the first call.
     */
    private static LuaTable animationClass;
    private static LuaTable trackClass;

    private MLuaAnimationBindings() {
    }

    public static LuaTable createAnimationTable() {
        LuaTable animTable = new LuaTable();
        animationClass = MLuaClassRegistry.getOrCreate("Animation", "Instance");
        // Stored on the shared class table, so new is also reachable from every wrapped Animation
        // through __index. Called with a dot, argument 1 is the keyframe table, and checktable
        // raises a Lua error for anything else.
        animationClass.set("new", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaTable keyframes = args.arg(1).checktable();
                MLuaAnimation anim = MLuaAnimation.fromLuaTable(keyframes);
                return wrapAnimation(anim);
            }
        });
        animTable.set("Animation", animationClass);
        trackClass = MLuaClassRegistry.getOrCreate("AnimationTrack", "Instance");
        // Always raises, so scripts cannot build a track table themselves and tracks only reach
        // Lua through wrapTrack.
        trackClass.set("new", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                throw new LuaError("[MLua] AnimationTrack cannot be created directly. Use entity:LoadAnimation(animation)");
            }
        });
        animTable.set("AnimationTrack", trackClass);
        // Scripts read enum values from these tables by the enum's simple name, for example
        // AnimationPriority.
        animTable.set("AnimationPriority", MLuaEnumValue.enumConstants(AnimationPriority.class, null));
        animTable.set("EasingStyle", MLuaEnumValue.enumConstants(EasingStyle.class, null));
        animTable.set("EasingDirection", MLuaEnumValue.enumConstants(EasingDirection.class, null));
        return animTable;
    }

    /**
     * Builds a fresh table on each call, so two wraps of the same animation are distinct Lua
     * tables that share only their class.
     */
    public static LuaTable wrapAnimation(MLuaAnimation animation) {
        LuaTable table = new LuaTable();
        // Instances carry __class as the class name string, whereas registry class tables hold
        // true under that key.
        table.set("__type", "Animation");
        table.set("__class", "Animation");
        // Length is a snapshot taken when the table is built, while GetLength reads the animation
        // again on every call.
        table.set("Length", LuaValue.valueOf(animation.getLength()));
        // ZeroArgFunction ignores any arguments, so both anim:GetLength() and anim.GetLength()
        // work.
        table.set("GetLength", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(animation.getLength());
            }
        });
        // Builds a new 1-based array on every call. Each entry has Time, the easing style and
        // direction as enum constant name strings rather than enum tables, and Data mapping each
        // key to its CFrame's Lua form. An animation without keyframes yields an empty table.
        table.set("GetKeyframes", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                LuaTable kfTable = new LuaTable();
                int i = 1;
                for (MLuaAnimation.Keyframe kf : animation.getKeyframes()) {
                    LuaTable kfEntry = new LuaTable();
                    kfEntry.set("Time", LuaValue.valueOf(kf.time));
                    kfEntry.set("EasingStyle", kf.easingStyle.name());
                    kfEntry.set("EasingDirection", kf.easingDirection.name());
                    LuaTable dataTable = new LuaTable();
                    for (Map.Entry<String, MLuaCFrame> entry : kf.data.entrySet()) {
                        dataTable.set(entry.getKey(), entry.getValue().toLua());
                    }
                    kfEntry.set("Data", dataTable);
                    // The post-increment numbers entries 1, 2, 3 in keyframe order, with no gaps.
                    kfTable.set(i++, kfEntry);
                }
                return kfTable;
            }
        });
        MLuaClassRegistry.attachInstance(table, "Animation", "Instance");
        return table;
    }

    /**
     * Every function closes over the given track, so calling them through a copy of the table
     * still drives the same track. Methods that take a value read it at position 2 because a colon
     * call passes the table itself first.
     */
    public static LuaTable wrapTrack(MLuaAnimationTrack track) {
        LuaTable table = new LuaTable();
        table.set("__type", "AnimationTrack");
        table.set("__class", "AnimationTrack");
        // These ids are copied at wrap time and are not updated if the track changes.
        table.set("__trackId", track.trackId());
        table.set("__entityId", track.entityId());
        table.set("Play", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                track.play();
                return LuaValue.NONE;
            }
        });
        table.set("Stop", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                track.stop();
                return LuaValue.NONE;
            }
        });
        table.set("Pause", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                track.pause();
                return LuaValue.NONE;
            }
        });
        table.set("Resume", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                track.resume();
                return LuaValue.NONE;
            }
        });
        table.set("AdjustSpeed", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // checkdouble(2) raises a Lua error when the speed is missing or not a number; the
                // value narrows to float, so track:AdjustSpeed(1.5) passes 1.5f.
                track.adjustSpeed((float) args.checkdouble(2));
                return LuaValue.NONE;
            }
        });
        table.set("GetTimePosition", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(track.getTime());
            }
        });
        table.set("GetPriority", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                // Returns the enum table from MLuaEnumValue.forJava when one exists, and falls
                // back to the bare constant name string otherwise.
                String name = track.getPriority().name();
                LuaTable priorityEnum = MLuaEnumValue.forJava(track.getPriority());
                return priorityEnum != null ? priorityEnum : LuaValue.valueOf(name);
            }
        });
        table.set("GetLength", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(track.getLength());
            }
        });
        table.set("GetSpeed", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(track.getSpeed());
            }
        });
        table.set("IsPlaying", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(track.isPlaying());
            }
        });
        table.set("IsPaused", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(track.isPaused());
            }
        });
        table.set("GetLooped", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(track.isLooped());
            }
        });
        table.set("SetLooped", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // optboolean(false) treats a missing argument as false, so track:SetLooped() turns
                // looping off; a non-nil, non-boolean value raises a Lua error.
                track.setLooped(args.arg(2).optboolean(false));
                return LuaValue.NONE;
            }
        });
        table.set("GetWeight", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(track.getWeight());
            }
        });
        table.set("SetWeight", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // SetWeight passes its number, narrowed to float, to track.fadeTo rather than to a
                // setter; a missing or non-numeric weight raises a Lua error.
                track.fadeTo((float) args.checkdouble(2));
                return LuaValue.NONE;
            }
        });
        table.set("GetAnimation", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                // Wraps the animation anew on each call, so repeated calls return different tables
                // for the same animation.
                return wrapAnimation(track.animation());
            }
        });
        MLuaClassRegistry.attachInstance(table, "AnimationTrack", "Instance");
        return table;
    }
}
