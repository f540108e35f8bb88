/*
 * Plain holder pairing a text tag with a drawable image, each set and read through its own setter
 * and getter.
 */
package com.quamevio.quamevio.models;

import android.graphics.drawable.Drawable;

public class RMRActivityTag {
    private String tag;
    private Drawable image;

    public Drawable getImage() {
        return image;
    }

    public String getTag() {
        return tag;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
