/*
 * Plain drawer row holder, built in code with chained setters such as new
 * NavigationItem().setId(1).setText(text).setLocalImage(icon).
 */
package com.welnotro.vendor.model;

/**
 * One row of the navigation drawer; setters return this so calls can be chained.
 */
public class NavigationItem {

    int id;

    /**
     * Null until setText is called.
     */
    String text;

    /**
     * Drawable resource id of the row's icon.
     */
    int localImage;

    /**
     * Each setter returns the same instance, not a copy.
     */
    public NavigationItem setId(int id) {
        this.id = id;
        return this;
    }

    public String getText() {
        return text;
    }

    public NavigationItem setText(String text) {
        this.text = text;
        return this;
    }

    public int getLocalImage() {
        return localImage;
    }

    public NavigationItem setLocalImage(int localImage) {
        this.localImage = localImage;
        return this;
    }
}
