// Stand-in for the game's class_5607 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_5607 {
}
