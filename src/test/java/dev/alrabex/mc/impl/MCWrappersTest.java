/*
 * Each test builds a game object directly and checks the wrapper that a Java plug-in would see
 * around it. A block state wrapper has to produce the door-specific block wrapper, and a
 * buffer-source wrapper has to hand back the real source's buffer for the wrapped render type. A
 * connection wrapper has to report the PLAY protocol.
 */
package dev.alrabex.mc.impl;

import dev.alrabex.mc.impl.block.MCBlockStateImpl;
import dev.alrabex.mc.impl.client.renderer.MCMultiBufferSourceImpl;
import dev.alrabex.mc.impl.client.renderer.MCRenderTypeImpl;
import dev.alrabex.mc.impl.network.MCConnectionImpl;
import dev.alrabex.mcapi.block.MCDoorBlock;
import dev.alrabex.mcapi.network.MCConnection;
import net.minecraft.class_1921;
import net.minecraft.class_2323;
import net.minecraft.class_2535;
import net.minecraft.class_4597;
import net.minecraft.class_4970;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The game-object wrappers that a Java plug-in receives through the mod's API. */
class MCWrappersTest {

    @Test
    void aDoorsStateGivesTheDoorWrapper() {
        class_2323 door = new class_2323(class_4970.class_2251.method_9637(), true);
        // The wrapped default state's getBlock must pick the door-specific wrapper, not a general
        // block wrapper.
        assertTrue(MCBlockStateImpl.fromReal(door.method_9564()).getBlock() instanceof MCDoorBlock);
    }

    @Test
    void aRenderTypeWrapperGetsTheBufferOfItsOwnRenderType() {
        class_4597.Recorder source = new class_4597.Recorder();
        // assertSame requires the exact buffer object, so MCRenderTypeImpl.translucent() must
        // resolve to the same render type passed directly on the left.
        assertSame(source.getBuffer(class_1921.method_23583()),
                new MCMultiBufferSourceImpl(source).getBuffer(MCRenderTypeImpl.translucent()));
    }

    @Test
    void aConnectionReadsItsProtocolFromTheChannelFieldWhateverItsName() {
        // A freshly constructed connection is expected to report PLAY.
        assertEquals(MCConnection.ConnectionProtocol.PLAY, new MCConnectionImpl(new class_2535()).getProtocol());
    }
}
