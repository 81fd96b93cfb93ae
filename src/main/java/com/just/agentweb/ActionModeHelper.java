/*
 * Returns the given selection menu unchanged; the entry argument is ignored.
 */
package com.just.agentweb;

public class ActionModeHelper {

    public static SelectionMenu unwrapMenu(final SelectionMenu menu, final SelectionMenu.MenuItemEntry inputEntry) {
        return menu;
    }
}
