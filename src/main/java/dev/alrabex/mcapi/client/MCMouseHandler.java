/*
 * Reports the mouse cursor's x and y position and whether the left button is pressed.
 */
package dev.alrabex.mcapi.client;

public interface MCMouseHandler {
    double xpos();
    double ypos();
    boolean isLeftPressed();
}
