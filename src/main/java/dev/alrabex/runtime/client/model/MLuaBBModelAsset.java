package dev.alrabex.runtime.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Blockbench .bbmodel file: its meta data, texture ids, cubes and animations. Lists and maps
 * keep the file's order and cannot be changed.
 */
public record MLuaBBModelAsset(String formatVersion, String modelFormat, List<String> textures,
                               List<Cube> cubes, Map<String, Animation> animations) {

    public MLuaBBModelAsset {
        textures = List.copyOf(textures);
        cubes = List.copyOf(cubes);
        animations = Collections.unmodifiableMap(new LinkedHashMap<>(animations));
    }

    /** An element of type cube, corners in model units. from() and to() return copies. */
    public record Cube(String uuid, float[] from, float[] to) {
        public Cube {
            from = from.clone();
            to = to.clone();
        }

        @Override
        public float[] from() {
            return from.clone();
        }

        @Override
        public float[] to() {
            return to.clone();
        }
    }

    /**
     * tracks: bone uuid, then channel ("position", "rotation", "scale"), then frames sorted by
     * time. Rotation is in degrees; scale frames hold the change from 1, so (0, 0, 0) is the
     * original size.
     */
    public record Animation(String name, float length, String loop, Map<String, Map<String, List<Keyframe>>> tracks) {
    }

    /** time in seconds; value() returns a copy of the x, y, z values. */
    public record Keyframe(float time, float[] value, String interpolation) {
        public Keyframe {
            value = value.clone();
        }

        @Override
        public float[] value() {
            return value.clone();
        }
    }

    /**
     * Reads the JSON text of a .bbmodel file. Elements other than cubes (locators, meshes, null
     * objects) are skipped. A keyframe value that is not a number, such as a Molang expression,
     * reads as the rest value (1 for scale, 0 otherwise). Malformed JSON raises a JsonParseException, a root that is no object an
     * IllegalArgumentException.
     */
    public static MLuaBBModelAsset parse(String json) {
        JsonElement rootElement = JsonParser.parseString(json);
        if (!rootElement.isJsonObject()) {
            throw new IllegalArgumentException("BBModel root is not a JSON object");
        }
        JsonObject root = rootElement.getAsJsonObject();
        JsonObject meta = object(root, "meta");
        String formatVersion = string(meta, "format_version", "");
        String modelFormat = string(meta, "model_format", "");

        List<String> textures = new ArrayList<>();
        for (JsonElement element : array(root, "textures")) {
            if (element.isJsonObject()) {
                textures.add(textureId(element.getAsJsonObject()));
            }
        }

        List<Cube> cubes = new ArrayList<>();
        for (JsonElement element : array(root, "elements")) {
            if (!element.isJsonObject()) continue;
            JsonObject cube = element.getAsJsonObject();
            if (!"cube".equals(string(cube, "type", "cube"))) continue;
            cubes.add(new Cube(string(cube, "uuid", ""), floats(cube, "from"), floats(cube, "to")));
        }

        Map<String, Animation> animations = new LinkedHashMap<>();
        for (JsonElement element : array(root, "animations")) {
            if (element.isJsonObject()) {
                Animation animation = animation(element.getAsJsonObject(), array(root, "outliner"));
                animations.put(animation.name(), animation);
            }
        }
        return new MLuaBBModelAsset(formatVersion, modelFormat, textures, cubes, animations);
    }

    /**
     * "namespace:textures/folder/name.png" when the texture names a namespace, else its name.
     */
    private static String textureId(JsonObject texture) {
        String name = string(texture, "name", "");
        String namespace = string(texture, "namespace", "");
        if (namespace.isEmpty()) {
            return name;
        }
        String folder = string(texture, "folder", "");
        String file = name.endsWith(".png") ? name : name + ".png";
        return namespace + ":textures/" + (folder.isEmpty() ? "" : folder + "/") + file;
    }

    /** Also keys each cube's tracks by the cube uuid (as the renderer samples them): the innermost animated bone holding it in the outliner. */
    private static Animation animation(JsonObject json, JsonArray outliner) {
        String name = string(json, "name", "");
        float length = json.has("length") && json.get("length").isJsonPrimitive() ? json.get("length").getAsFloat() : 0.0f;
        String loop = string(json, "loop", "once");
        Map<String, Map<String, List<Keyframe>>> tracks = new LinkedHashMap<>();
        JsonObject animators = object(json, "animators");
        for (Map.Entry<String, JsonElement> animator : animators.entrySet()) {
            if (!animator.getValue().isJsonObject()) continue;
            Map<String, List<Keyframe>> channels = new LinkedHashMap<>();
            for (JsonElement element : array(animator.getValue().getAsJsonObject(), "keyframes")) {
                if (!element.isJsonObject()) continue;
                JsonObject frame = element.getAsJsonObject();
                String channel = string(frame, "channel", "");
                float time = frame.has("time") && frame.get("time").isJsonPrimitive() ? frame.get("time").getAsFloat() : 0.0f;
                float[] value = dataPoint(frame);
                if ("scale".equals(channel)) {
                    for (int i = 0; i < 3; i++) value[i] -= 1.0f;
                }
                channels.computeIfAbsent(channel, key -> new ArrayList<>())
                        .add(new Keyframe(time, value, string(frame, "interpolation", "linear")));
            }
            for (Map.Entry<String, List<Keyframe>> channel : channels.entrySet()) {
                List<Keyframe> frames = new ArrayList<>(channel.getValue());
                frames.sort(Comparator.comparingDouble(Keyframe::time));
                channel.setValue(List.copyOf(frames));
            }
            tracks.put(animator.getKey(), Collections.unmodifiableMap(channels));
        }
        keyCubesByBone(outliner, null, tracks);
        return new Animation(name, length, loop, Collections.unmodifiableMap(tracks));
    }

    private static void keyCubesByBone(JsonArray children, String bone, Map<String, Map<String, List<Keyframe>>> tracks) {
        for (JsonElement child : children) {
            if (child.isJsonObject()) {
                String group = string(child.getAsJsonObject(), "uuid", "");
                keyCubesByBone(array(child.getAsJsonObject(), "children"), tracks.containsKey(group) ? group : bone, tracks);
            } else if (bone != null && child.isJsonPrimitive()) {
                tracks.putIfAbsent(child.getAsString(), tracks.get(bone));
            }
        }
    }

    /** The first data point's x, y and z; a missing or non-numeric value reads as the rest value. */
    private static float[] dataPoint(JsonObject frame) {
        float fallback = "scale".equals(string(frame, "channel", "")) ? 1.0f : 0.0f;
        JsonArray points = array(frame, "data_points");
        if (points.size() == 0 || !points.get(0).isJsonObject()) {
            return new float[] {fallback, fallback, fallback};
        }
        JsonObject point = points.get(0).getAsJsonObject();
        return new float[] {number(point, "x", fallback), number(point, "y", fallback), number(point, "z", fallback)};
    }

    /** Numbers may be stored as JSON numbers or as strings. */
    private static float number(JsonObject json, String key, float fallback) {
        JsonElement value = json.get(key);
        if (value == null || !value.isJsonPrimitive()) return fallback;
        try {
            return Float.parseFloat(value.getAsString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static float[] floats(JsonObject json, String key) {
        JsonArray array = array(json, key);
        float[] result = new float[3];
        for (int i = 0; i < 3 && i < array.size(); i++) {
            result[i] = array.get(i).getAsFloat();
        }
        return result;
    }

    private static JsonObject object(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static String string(JsonObject json, String key, String fallback) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }
}
