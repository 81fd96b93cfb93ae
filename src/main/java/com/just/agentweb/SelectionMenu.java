package com.just.agentweb;

/**
 * The menu that ActionModeHelper.unwrapMenu() hands back, and one entry of it.
 */
public class SelectionMenu {

    public static class MenuItemEntry {
    }
}
