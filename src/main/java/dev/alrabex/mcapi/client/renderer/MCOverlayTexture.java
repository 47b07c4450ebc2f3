package dev.alrabex.mcapi.client.renderer;

/**
 * Overlay-UV helpers, mirroring {@code net.minecraft.client.renderer.texture.OverlayTexture}:
 * {@link #pack(int, int)} and {@link #NO_OVERLAY}, a packed u/v pair that disables
 * the red "hurt" tint overlay.
 */
public interface MCOverlayTexture {

    /** Overlay value with no red tint ({@code OverlayTexture.NO_OVERLAY}). */
    int NO_OVERLAY = pack(0, 10);

    /** Packs a u/v pair into one overlay value ({@code OverlayTexture#pack(int, int)}). */
    static int pack(int u, int v) {
        // u fills the low 16 bits and v the high 16, so pack(0, 10) is 655360. u is not masked and
        // must stay below 65536.
        return u | (v << 16);
    }
}
