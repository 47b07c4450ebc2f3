// Stand-in for blaze3d's RenderSystem (render state calls); the stand-in client draws nothing with GL, so state calls do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }
}
