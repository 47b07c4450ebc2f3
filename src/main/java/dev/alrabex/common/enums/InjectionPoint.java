/*
 * Names the two injection points, HEAD and RETURN.
 */
package dev.alrabex.common.enums;

public enum InjectionPoint {
    HEAD,
    RETURN
}
