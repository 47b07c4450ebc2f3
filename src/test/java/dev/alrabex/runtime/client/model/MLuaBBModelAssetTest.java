/*
 * Parses the tiny.bbmodel resource with MLuaBBModelAsset.parse and checks the parsed metadata,
 * texture list, cubes and animations. Animations hold keyframe tracks keyed by bone and then by
 * channel. load reads the resource anew as UTF-8 on each call, so every test works on its own
 * asset.
 */
package dev.alrabex.runtime.client.model;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MLuaBBModelAssetTest {

    private static MLuaBBModelAsset load() throws IOException {
        // The resource name is resolved relative to this class's package. If it is missing, in is
        // null and readAllBytes fails with a NullPointerException.
        try (InputStream in = MLuaBBModelAssetTest.class.getResourceAsStream("tiny.bbmodel")) {
            return MLuaBBModelAsset.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void readsMetaTexturesAndCubesOnly() throws IOException {
        MLuaBBModelAsset asset = load();
        assertEquals("4.10", asset.formatVersion());
        assertEquals("free", asset.modelFormat());
        // Texture entries keep their order and their text, whether a namespaced path or a bare
        // file name.
        assertEquals(List.of("demo:textures/entity/tiny.png", "plain.png"), asset.textures());

        // The locator is skipped; an element without a type is a cube; numeric strings read as numbers.
        assertEquals(List.of("cube-1", "cube-2"), asset.cubes().stream().map(MLuaBBModelAsset.Cube::uuid).toList());
        MLuaBBModelAsset.Cube head = asset.cubes().get(1);
        assertArrayEquals(new float[] {-3, 12, -3}, head.from());
        assertArrayEquals(new float[] {3, 18, 3}, head.to());

        // Callers may change the arrays they get without changing the model.
        head.from()[0] = 100;
        assertEquals(-3, head.from()[0]);
    }

    @Test
    void readsAnimationTracksSortedByTime() throws IOException {
        MLuaBBModelAsset asset = load();
        // List.copyOf keeps the map's iteration order, so this asserts that animations stay in the
        // order wave, then idle.
        assertEquals(List.of("wave", "idle"), List.copyOf(asset.animations().keySet()));
        MLuaBBModelAsset.Animation wave = asset.animations().get("wave");
        assertEquals(2f, wave.length());
        assertEquals("loop", wave.loop());
        // idle is still present, with an empty track map.
        assertTrue(asset.animations().get("idle").tracks().isEmpty());

        // Tracks are keyed first by bone uuid, then by channel name such as rotation or scale.
        Map<String, List<MLuaBBModelAsset.Keyframe>> bone = wave.tracks().get("bone-1");
        List<MLuaBBModelAsset.Keyframe> rotation = bone.get("rotation");
        // The times come out in ascending order.
        assertEquals(List.of(0f, 1f), rotation.stream().map(MLuaBBModelAsset.Keyframe::time).toList());
        // A Molang expression reads as the rest value 0; interpolation defaults to linear.
        assertArrayEquals(new float[] {0, 0, 10}, rotation.get(0).value());
        assertEquals("linear", rotation.get(0).interpolation());
        assertArrayEquals(new float[] {0, 90, 0}, rotation.get(1).value());
        assertEquals("step", rotation.get(1).interpolation());

        // Scale frames are stored as the change from 1.
        assertArrayEquals(new float[] {1, 0, 0.5f}, bone.get("scale").get(0).value());
    }
}
