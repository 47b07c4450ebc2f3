/*
 * Static helpers that turn strings into class_2960 values and split them back into namespace and
 * path. tryParseOrNull does the parsing and returns null on bad input; parse and build wrap it and
 * throw IllegalArgumentException instead.
 */
package dev.alrabex.minecraft;

import net.minecraft.class_2960;

public final class MLuaResourceLocations {
	private MLuaResourceLocations() {
	}

	public static class_2960 parse(String id) {
		class_2960 location = tryParseOrNull(id);
		if (location == null) {
			throw new IllegalArgumentException("Invalid resource location: " + id);
		}
		return location;
	}

	public static class_2960 build(String namespace, String path) {
		// No trimming or checks happen before joining, so ("a", "") fails in parse.
		return parse(namespace + ":" + path);
	}

	public static class_2960 tryParseOrNull(String id) {
		if (id == null) {
			return null;
		}

		// Surrounding whitespace is ignored, so " stone " parses like "stone".
		String value = id.trim();
		if (value.isEmpty()) {
			return null;
		}

		try {
			// Splits at the first colon, so "a:b:c" gives namespace "a" and path "b:c".
			int split = value.indexOf(':');
			// Without a namespace the id belongs to "minecraft"
			if (split < 0) {
				return new class_2960("minecraft", value);
			}

			String namespace = value.substring(0, split);
			String path = value.substring(split + 1);
			// Inputs like ":stone" or "foo:" give null rather than a defaulted part.
			if (namespace.isEmpty() || path.isEmpty()) {
				return null;
			}

			return new class_2960(namespace, path);
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	public static String namespace(class_2960 id) {
		String value = id.toString();
		int split = value.indexOf(':');
		// Reads the namespace back from toString; with no colon it falls back to "minecraft".
		return split >= 0 ? value.substring(0, split) : "minecraft";
	}

	public static String path(class_2960 id) {
		String value = id.toString();
		int split = value.indexOf(':');
		return split >= 0 ? value.substring(split + 1) : value;
	}
}
