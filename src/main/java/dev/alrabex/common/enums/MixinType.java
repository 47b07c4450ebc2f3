/*
 * Names the four mixin kinds: redirect, inject, modify-arg and overwrite.
 */
package dev.alrabex.common.enums;

public enum MixinType {
    REDIRECT,
    INJECT,
    MODIFY_ARG,
    OVERWRITE
}
