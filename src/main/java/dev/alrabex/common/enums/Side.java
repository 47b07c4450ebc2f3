/*
 * Three side values: SERVER, CLIENT, or BOTH for either side.
 */
package dev.alrabex.common.enums;

public enum Side {
    SERVER,
    CLIENT,
    BOTH
}
