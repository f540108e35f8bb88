/*
 * Holds one menu entry: its title, drawable resource and id, fixed at construction, plus a
 * visibility flag that is the only state that can change.
 */
package com.quamevio.quamevio.models;

import androidx.annotation.DrawableRes;

/**
 * An entry of the side menu.
 */
public class MenuItem {

    private final String title;
    private final int drawable;
    private final int menuId;
    /**
     * Starts true, so an entry is visible until setViewVisible(false) is called on it.
     */
    private boolean viewVisible = true;

    public MenuItem(String title, @DrawableRes int drawable, int menuId) {
        this.title = title;
        this.drawable = drawable;
        this.menuId = menuId;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getMenuId() {
        return menuId;
    }

    public boolean isViewVisible() {
        return viewVisible;
    }

    public void setViewVisible(boolean viewVisible) {
        this.viewVisible = viewVisible;
    }
}
