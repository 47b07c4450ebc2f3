package dev.alrabex.mcapi.client.renderer;

/** Supplies vertex consumers; mirrors {@code MultiBufferSource}. */
public interface MCMultiBufferSource {

    /** {@code MultiBufferSource#getBuffer(RenderType)}. */
    Object getBuffer(Object renderType);
}
