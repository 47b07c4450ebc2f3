/*
 * Contract for a named service, and the context handed to its factory.
 */
package dev.alrabex.core.service;

import dev.alrabex.core.MLuaContextView;

public interface MLuaService {
    String name();

    record Context(MLuaContextView mlua) {}
}
