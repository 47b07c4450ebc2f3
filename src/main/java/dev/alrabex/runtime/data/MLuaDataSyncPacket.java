/*
 * Carries one sync update from server to client: a scope, an optional target UUID and a tag. The
 * buffer constructor reads fields in the same order encode writes them.
 */
package dev.alrabex.runtime.data;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2540;

public record MLuaDataSyncPacket(Scope scope, UUID targetId, class_2487 data) {

    public MLuaDataSyncPacket(class_2540 buf) {
        this(
            Scope.values()[buf.method_10816()],
            buf.readBoolean() ? buf.method_10790() : null,
            readTag(buf)
        );
    }

    public void encode(class_2540 buf) {
        buf.method_10804(scope.ordinal());
        buf.writeBoolean(targetId != null);
        if (targetId != null) {
            buf.method_10797(targetId);
        }
        writeTag(buf, data);
    }

    private static class_2487 readTag(class_2540 buf) {
        class_2487 tag = buf.method_10798();
        // A null tag becomes empty, so data is non-null after decoding.
        return tag != null ? tag : new class_2487();
    }

    private static void writeTag(class_2540 buf, class_2487 tag) {
        buf.method_10794(tag == null ? new class_2487() : tag);
    }

    public enum Scope {
        WORLD,
        PLAYER,
        ENTITY
    }
}
