/*
 * Immutable pair of a menu label and an int image reference; the constructor's icon argument is
 * what getMenuThumb returns.
 */
package com.valralin.textat.model;

public class MainMenu {

    private final String menu;
    private final int thumb;

    public MainMenu(String menu, int icon) {
        this.menu = menu;
        this.thumb = icon;
    }

    public String getMenu() {
        return menu;
    }

    public int getMenuThumb() {
        return thumb;
    }
}
