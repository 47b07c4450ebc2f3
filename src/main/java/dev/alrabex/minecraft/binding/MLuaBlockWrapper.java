/*
 * Represents a block in a world as a Lua table that stores only the raw level and position as
 * userdata, with the behaviour on one shared Block class table reached through the metatable.
 * blockTable builds such instances. Each class method reads __level and __block_pos back, rewraps
 * them in the MCLevelImpl and MCBlockPosImpl adapters and queries the world at call time, so
 * results follow whatever block is there now. The static helpers convert Lua values into raw
 * positions and levels, act on doors through their base half, and read, merge or replace block
 * entity NBT by loading a tag back and sending a block update.
 */
package dev.alrabex.minecraft.binding;

import dev.alrabex.core.service.MLuaServiceProperties;
import dev.alrabex.math.MLuaVector;
import dev.alrabex.mc.impl.block.MCBlockImpl;
import dev.alrabex.mc.impl.block.entity.MCBlockEntityImpl;
import dev.alrabex.mc.impl.container.MCContainerImpl;
import dev.alrabex.mc.impl.core.MCBlockPosImpl;
import dev.alrabex.mc.impl.nbt.MCCompoundTagImpl;
import dev.alrabex.mc.impl.world.MCLevelImpl;
import dev.alrabex.mcapi.block.MCBlock;
import dev.alrabex.mcapi.block.MCBlockState;
import dev.alrabex.mcapi.block.entity.MCBlockEntity;
import dev.alrabex.mcapi.container.MCContainer;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.nbt.MCCompoundTag;
import dev.alrabex.mcapi.world.MCLevel;
import dev.alrabex.minecraft.MLuaResourceLocations;

import java.util.function.BiFunction;

import net.minecraft.class_1263;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaBlockWrapper {
    /**
     * Filled when the class loads; createClass returns the registry's Block table unchanged if
     * another path already filled it.
     */
    private static final LuaTable CLASS = createClass();

    private MLuaBlockWrapper() {
    }

    /**
     * Only the level, the result of pos.method_10062() and a side marker live on the instance.
     * Class methods read __level and __block_pos back with rawget and raise a Lua error if either
     * is missing or of another type.
     */
    public static LuaTable blockTable(class_1937 level, class_2338 pos) {
        LuaTable table = new LuaTable();
        table.rawset("__side", LuaValue.valueOf("Both"));
        table.rawset("__level", LuaValue.userdataOf(level));
        table.rawset("__block_pos", LuaValue.userdataOf(pos.method_10062()));
        MLuaClassRegistry.attachInstance(table, "Block", "Instance");
        // The caller receives whatever MLuaServiceProperties.attach returns, after the Block
        // metatable is already in place.
        return MLuaServiceProperties.attach(table);
    }

    public static LuaTable classTable() {
        return CLASS;
    }

    /**
     * Tries three sources in order: a stored __block_pos userdata (a Block instance), a Position
     * field that is a table, then the value itself read as a vector. Position is read with get, so
     * it may come through the metatable. Non-table input gives null, as does a table where none of
     * these yields three numbers.
     */
    public static class_2338 blockPosFromLua(LuaValue value) {
        if (!value.istable()) {
            return null;
        }

        LuaValue stored = value.checktable().rawget("__block_pos");
        if (stored.isuserdata(class_2338.class)) {
            return (class_2338) stored.touserdata(class_2338.class);
        }

        LuaValue position = value.checktable().get("Position");
        if (position.istable()) {
            return vectorToBlockPos(position);
        }
        return vectorToBlockPos(value);
    }

    /**
     * Gives null for non-table input and for tables whose raw __level is absent or holds another
     * type.
     */
    public static class_1937 levelFromLua(LuaValue value) {
        if (!value.istable()) {
            return null;
        }
        LuaValue stored = value.checktable().rawget("__level");
        return stored.isuserdata(class_1937.class) ? (class_1937) stored.touserdata(class_1937.class) : null;
    }

    /**
     * Each axis takes the first non-nil of the upper-case key, the lower-case key, then the array
     * index, so {X=1}, {x=1} and {1,2,3} all work; {X=1.7, y=64, [3]=-2} mixes all three. The
     * doubles go to class_2338.method_49637, and if any axis is nil or not a number the result is
     * null.
     */
    public static class_2338 vectorToBlockPos(LuaValue value) {
        if (!value.istable()) {
            return null;
        }
        LuaTable table = value.checktable();
        LuaValue x = firstNonNil(table.get("X"), table.get("x"), table.get(1));
        LuaValue y = firstNonNil(table.get("Y"), table.get("y"), table.get(2));
        LuaValue z = firstNonNil(table.get("Z"), table.get("z"), table.get(3));
        return x.isnumber() && y.isnumber() && z.isnumber()
                ? class_2338.method_49637(x.todouble(), y.todouble(), z.todouble())
                : null;
    }

    /**
     * Acts on the door's base half, so calling it on either half changes the same block. Returns
     * false when that block is not a class_2323 or lacks the field_10945 property, and true
     * otherwise, even when nothing changed. With toggle set the value is inverted and open is
     * ignored; without it method_10033 runs only when the current value differs, so open=true on
     * an already open door does nothing.
     */
    public static boolean toggleDoor(class_1937 level, class_2338 pos, boolean open, boolean toggle) {
        class_2680 state = doorBaseState(level, pos);
        if (!(state.method_26204() instanceof class_2323 doorBlock) || !state.method_28498((class_2769) class_2323.field_10945)) {
            return false;
        }
        class_2338 basePos = doorBasePos(level, pos);
        boolean isOpen = (Boolean) state.method_11654((class_2769) class_2323.field_10945);
        if (toggle) {
            doorBlock.method_10033(null, level, state, basePos, !isOpen);
        } else if (isOpen != open) {
            doorBlock.method_10033(null, level, state, basePos, open);
        }
        return true;
    }

    /**
     * Only for a class_2323 whose field_10946 property equals class_2756.field_12609 does this
     * return pos.method_10074(); any other block, doors included, gives pos unchanged.
     */
    public static class_2338 doorBasePos(class_1937 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        if (state.method_26204() instanceof class_2323
                && state.method_28498((class_2769) class_2323.field_10946)
                && state.method_11654((class_2769) class_2323.field_10946) == class_2756.field_12609) {
            return pos.method_10074();
        }
        return pos;
    }

    public static class_2680 doorBaseState(class_1937 level, class_2338 pos) {
        return level.method_8320(doorBasePos(level, pos));
    }

    /**
     * Methods are stored with rawset on the shared table and reached by instances through __index.
     * selfBlock hands each body the instance from a colon call plus the full argument list.
     */
    private static LuaTable createClass() {
        LuaTable classTable = MLuaClassRegistry.getOrCreate("Block", "Instance");
        if (classTable.rawget("__initialized").toboolean()) {
            return classTable;
        }
        classTable.rawset("__initialized", LuaValue.TRUE);

        classTable.rawset("GetId", selfBlock((self, ignored) ->
                LuaValue.valueOf(blockId(level(self), pos(self)))));
        // GetName is the same function object as GetId, so both return the registry key string or
        // "unknown".
        classTable.rawset("GetName", classTable.rawget("GetId"));

        classTable.rawset("GetPosition", selfBlock((self, ignored) -> {
            MCBlockPos pos = pos(self);
            return MLuaVector.vector3(pos.getX(), pos.getY(), pos.getZ());
        }));

        classTable.rawset("GetIsAir", selfBlock((self, ignored) ->
                LuaValue.valueOf(level(self).getBlockState(pos(self)).isAir())));

        classTable.rawset("GetIsSolid", selfBlock((self, ignored) ->
                LuaValue.valueOf(level(self).getBlockState(pos(self)).isSolid())));

        // Break returns true without looking at any result of destroyBlock.
        classTable.rawset("Break", selfBlock((self, ignored) -> {
            level(self).destroyBlock(pos(self), true);
            return LuaValue.TRUE;
        }));

        // Argument 2 is the block id string, parsed by MLuaResourceLocations.parse. An id with no
        // registered block raises a Lua error before anything is placed; otherwise the default
        // state is set with flag value 3, the same value sendBlockUpdated uses below.
        classTable.rawset("Set", selfBlock((self, args) -> {
            String blockId = args.checkjstring(2);
            MCBlock newBlock = MCBlockImpl.fromReal((class_2248) class_7923.field_41175.method_17966(MLuaResourceLocations.parse(blockId)).orElse(null));
            if (newBlock == null) {
                throw new LuaError("[MLua] Unknown block: " + blockId);
            }
            level(self).setBlock(pos(self), newBlock.defaultBlockState(), 3);
            return LuaValue.TRUE;
        }));

        // With no key, or a nil key, this returns a live table backed by getter and setter
        // closures. With a key it returns that single entry read from a fresh snapshot of the
        // block entity tag; a position without a block entity reads from an empty tag.
        classTable.rawset("GetNbt", selfBlock((self, args) -> {
            if (args.narg() < 2 || args.arg(2).isnil()) {
                return nbtTable(level(self), pos(self));
            }
            return MLuaNbtWrapper.get(((MCCompoundTagImpl) blockEntityTag(level(self), pos(self))).inner(), args.checkjstring(2));
        }));
        // Lower-case alias sharing the same function object.
        classTable.rawset("getNbt", classTable.rawget("GetNbt"));

        // Exactly two arguments with a table as the second replace the whole tag. Otherwise
        // argument 2 must be a string key and argument 3 its value, merged into the current tag.
        // Both paths return false when no block entity exists there.
        classTable.rawset("SetNbt", selfBlock((self, args) -> {
            if (args.narg() == 2 && args.arg(2).istable()) {
                return LuaValue.valueOf(replaceBlockEntityNbt(level(self), pos(self), args.arg(2).checktable()));
            }
            return LuaValue.valueOf(setBlockEntityNbt(level(self), pos(self), args.checkjstring(2), args.arg(3)));
        }));
        classTable.rawset("setNbt", classTable.rawget("SetNbt"));

        // Both unwrap the adapters to the raw level and position; toggle is false, so they only
        // move the door toward the asked state.
        classTable.rawset("OpenDoor", selfBlock((self, ignored) ->
                LuaValue.valueOf(toggleDoor(((MCLevelImpl) level(self)).inner(), ((MCBlockPosImpl) pos(self)).inner(), true, false))));
        classTable.rawset("CloseDoor", selfBlock((self, ignored) ->
                LuaValue.valueOf(toggleDoor(((MCLevelImpl) level(self)).inner(), ((MCBlockPosImpl) pos(self)).inner(), false, false))));
        // Reads the base half, so either half reports the same value; any block that is not a
        // class_2323 with field_10945 gives false.
        classTable.rawset("IsDoorOpen", selfBlock((self, ignored) -> {
            class_2680 state = doorBaseState(((MCLevelImpl) level(self)).inner(), ((MCBlockPosImpl) pos(self)).inner());
            return LuaValue.valueOf(state.method_26204() instanceof class_2323
                    && state.method_28498((class_2769) class_2323.field_10945)
                    && ((Boolean) state.method_11654((class_2769) class_2323.field_10945)).booleanValue());
        }));

        // True only when a block entity exists and its inner object is a class_1263.
        classTable.rawset("HasInventory", selfBlock((self, ignored) ->
                LuaValue.valueOf(container(level(self), pos(self)) != null)));
        classTable.rawset("GetInventory", selfBlock((self, ignored) -> {
            MCContainer container = container(level(self), pos(self));
            // Returns nil when there is no container; otherwise the inner object is wrapped again
            // with fromReal before the Lua table is built.
            return container != null ? MLuaContainer.containerTable(MCContainerImpl.fromReal(((MCContainerImpl) container).inner())) : LuaValue.NIL;
        }));

        return classTable;
    }

    /**
     * Looks up the block's registry key from the current state; a null key is returned as
     * "unknown".
     */
    private static String blockId(MCLevel level, MCBlockPos pos) {
        class_1937 rawLevel = ((MCLevelImpl) level).inner();
        class_2338 rawPos = ((MCBlockPosImpl) pos).inner();
        class_2960 key = class_7923.field_41175.method_10221(rawLevel.method_8320(rawPos).method_26204());
        return key != null ? key.toString() : "unknown";
    }

    /**
     * The getter takes a fresh snapshot on every access. The setter loads the given tag into the
     * block entity through applyBlockEntityTag, which does nothing if the block entity has gone.
     */
    private static LuaTable nbtTable(MCLevel level, MCBlockPos pos) {
        return MLuaNbtWrapper.table(
                () -> ((MCCompoundTagImpl) blockEntityTag(level, pos)).inner(),
                tag -> applyBlockEntityTag(level, pos, MCCompoundTagImpl.fromReal(tag))
        );
    }

    /**
     * Returns an empty tag instead of null when there is no block entity, so readers see no keys
     * rather than an error.
     */
    private static MCCompoundTag blockEntityTag(MCLevel level, MCBlockPos pos) {
        MCBlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity == null ? MCCompoundTagImpl.fromReal(new class_2487()) : blockEntity.saveWithFullMetadata();
    }

    private static MCContainer container(MCLevel level, MCBlockPos pos) {
        MCBlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity != null && ((MCBlockEntityImpl) blockEntity).inner() instanceof class_1263 container) {
            return new MCContainerImpl(container);
        }
        return null;
    }

    /**
     * Read-modify-write: saves the full tag, changes one key and loads it back, so every other key
     * is kept.
     */
    private static boolean setBlockEntityNbt(MCLevel level, MCBlockPos pos, String key, LuaValue value) {
        MCBlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            return false;
        }
        MCCompoundTag tag = blockEntity.saveWithFullMetadata();
        MLuaNbtWrapper.set(((MCCompoundTagImpl) tag).inner(), key, value);
        applyBlockEntityTag(level, pos, tag);
        return true;
    }

    /**
     * Starts from an empty tag, so keys missing from the table are dropped. Only string keys are
     * copied, so array entries such as {5} are skipped. The loop walks the table with next until
     * next returns a nil key.
     */
    private static boolean replaceBlockEntityNbt(MCLevel level, MCBlockPos pos, LuaTable replacement) {
        MCBlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            return false;
        }
        MCCompoundTag tag = MCCompoundTagImpl.fromReal(new class_2487());
        LuaValue key = LuaValue.NIL;
        while (true) {
            Varargs next = replacement.next(key);
            key = next.arg1();
            if (key.isnil()) {
                break;
            }
            if (key.isstring()) {
                MLuaNbtWrapper.set(((MCCompoundTagImpl) tag).inner(), key.tojstring(), next.arg(2));
            }
        }
        applyBlockEntityTag(level, pos, tag);
        return true;
    }

    /**
     * Re-fetches the block entity and returns quietly if it is gone. Order matters: load the tag,
     * mark it changed, then send a block update with the same state as old and new and flag 3.
     */
    private static void applyBlockEntityTag(MCLevel level, MCBlockPos pos, MCCompoundTag tag) {
        MCBlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            return;
        }
        blockEntity.load(tag);
        blockEntity.setChanged();
        MCBlockState state = level.getBlockState(pos);
        level.sendBlockUpdated(pos, state, state, 3);
    }

    /**
     * Returns NIL when every value is nil, which vectorToBlockPos then rejects through isnumber.
     */
    private static LuaValue firstNonNil(LuaValue... values) {
        for (LuaValue value : values) {
            if (!value.isnil()) {
                return value;
            }
        }
        return LuaValue.NIL;
    }

    /**
     * Builds a new MCLevelImpl on every call; a table without a __level userdata of the right type
     * raises a Lua error.
     */
    private static MCLevel level(LuaValue self) {
        LuaValue value = self.checktable().rawget("__level");
        class_1937 level = value.isuserdata(class_1937.class) ? (class_1937) value.touserdata(class_1937.class) : null;
        if (level == null) {
            throw new LuaError("[MLua] Block instance lost its level reference");
        }
        return new MCLevelImpl(level);
    }

    private static MCBlockPos pos(LuaValue self) {
        LuaValue value = self.checktable().rawget("__block_pos");
        class_2338 pos = value.isuserdata(class_2338.class) ? (class_2338) value.touserdata(class_2338.class) : null;
        if (pos == null) {
            throw new LuaError("[MLua] Block instance lost its position reference");
        }
        return MCBlockPosImpl.fromReal(pos);
    }

    /**
     * args.arg1() is the instance under colon-call syntax; a dot call without the instance makes
     * level or pos fail at checktable.
     */
    private static LuaValue selfBlock(BiFunction<LuaValue, Varargs, LuaValue> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return body.apply(args.arg1(), args);
            }
        };
    }
}
