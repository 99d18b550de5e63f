/*
 * Dropdown entry holding an image view, its title and a selected flag that the image adapter sets
 * and reads to highlight the row.
 */
package com.beldanix.happybdaycakelite;

import android.widget.ImageView;

/**
 * Image items used to seed combo box dropdown.
 */
final class ImageItem {
    public ImageView image;
    public boolean selected;
    public String title;
    final HappyBirthdayCakeLite owner;

    public ImageItem(HappyBirthdayCakeLite activity, ImageView img, String txt) {
        owner = activity;
        selected = false;
        image = img;
        title = txt;
    }
}
