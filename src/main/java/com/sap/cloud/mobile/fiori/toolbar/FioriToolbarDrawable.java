/*
 * Wraps a shared static bitmap in a new BitmapDrawable for each toolbar icon.
 */
package com.sap.cloud.mobile.fiori.toolbar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap icon of the toolbar, drawn in its own colours: it is a new drawable of the bitmap, so the tint of the
 * menu item's icon is not carried over.
 */
public class FioriToolbarDrawable extends BitmapDrawable {
    /**
     * The bitmap that the next drawable built shows.
     */
    public static Bitmap mProfilePic;

    public FioriToolbarDrawable(Resources res) {
        // Reads mProfilePic at construction, so set it first; changing it later leaves built
        // drawables unchanged.
        super(res, mProfilePic);
    }
}
