/*
 * Declares an interface with no members.
 */
package dev.alrabex.core.engine;

public interface MLuaEnvironment {

}
