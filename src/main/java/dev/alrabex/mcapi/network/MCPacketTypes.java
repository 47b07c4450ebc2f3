/*
 * Holds int ids for a few packet types as constants, in a class that cannot be instantiated.
 */
package dev.alrabex.mcapi.network;

/**
 * Constants for common Minecraft packet types.
 */
public final class MCPacketTypes {

    private MCPacketTypes() {}

    /**
     * The values run 0 to 5 in declaration order, and code that switches on them relies on each
     * staying distinct.
     */
    public static final int ClientboundSetTitleTextPacket        = 0;
    public static final int ClientboundSetSubtitleTextPacket     = 1;
    public static final int ClientboundSetActionBarTextPacket    = 2;
    public static final int ClientboundSetTitlesAnimationPacket  = 3;
    public static final int ClientboundClearTitlesPacket         = 4;
    public static final int ClientboundAddEntityPacket           = 5;
}
