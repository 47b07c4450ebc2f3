package dev.alrabex.mcapi.client.renderer;

import dev.alrabex.mcapi.core.MCResourceLocation;

/**
 * Loader-neutral selector for a vanilla {@code RenderType} (GPU pipeline state),
 * mirroring a subset of {@code net.minecraft.client.renderer.RenderType}.
 * Each factory returns a lightweight token whose {@code toString()} names the
 * render type.
 */
public interface MCRenderType {

    /** Opaque terrain ({@code RenderTypes#solid()} / entity-solid equivalent). */
    static MCRenderType solid() {
        // Each call builds a new token with no equals, so two tokens from solid() are unequal
        // objects and only the toString name tells them apart.
        return new MCRenderType() {
            @Override
            public String toString() {
                return "solid";
            }
        };
    }

    /** Alpha-cut terrain ({@code RenderTypes#cutout()}). */
    static MCRenderType cutout() {
        return new MCRenderType() {
            @Override
            public String toString() {
                return "cutout";
            }
        };
    }

    /** Mipmapped alpha-cut terrain ({@code RenderTypes#cutoutMipped()}). */
    static MCRenderType cutoutMipped() {
        return new MCRenderType() {
            @Override
            public String toString() {
                // Names use lower case with underscores, unlike the camel-case factory name.
                return "cutout_mipped";
            }
        };
    }

    /** Translucent world terrain ({@code RenderTypes#translucent()}). */
    static MCRenderType translucent() {
        return new MCRenderType() {
            @Override
            public String toString() {
                return "translucent";
            }
        };
    }

    /** Translucent entity texture ({@code RenderTypes#entityTranslucent(Identifier)}). */
    static MCRenderType entityTranslucent(MCResourceLocation texture) {
        return new MCRenderType() {
            @Override
            public String toString() {
                // The texture's toString is embedded, so a texture "ns:path" gives
                // "entity_translucent(ns:path)".
                return "entity_translucent(" + texture + ")";
            }
        };
    }
}
