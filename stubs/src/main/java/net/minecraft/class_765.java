// Stand-in for the game's class_765 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Light texture: packs block and sky light (0..15) into the int the renderers pass around. */
public class class_765 {
    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
