/*
 * Lists the core GUI categories: an All value plus six specific ones.
 */
package dev.alrabex.common.enums;

public enum CoreGuiType {
    All,
    Chat,
    MainMenu,
    Inventory,
    HUD,
    Notifications,
    LoadingScreen
}
