/*
 * Pairs a mod id with the path of one script root, as PlatformBridge.bundledScriptRoots lists
 * them.
 */
package dev.alrabex.loaderapi;

import java.nio.file.Path;

public record ScriptRootRef(String modId, Path path) {
}
