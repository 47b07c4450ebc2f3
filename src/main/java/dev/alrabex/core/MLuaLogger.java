/*
 * Holds the single SLF4J logger, named "MLua", shared by the engine code.
 */
package dev.alrabex.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MLuaLogger {
    public static final Logger LOGGER = LoggerFactory.getLogger("MLua");

    private MLuaLogger() {
    }
}
