package com.sap.cloud.mobile.fiori.toolbar;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap icon of the toolbar, drawn in its own colours: the tint of the menu item is not applied to it.
 */
public class FioriToolbarDrawable extends BitmapDrawable {
    /**
     * The bitmap that the next drawable built shows.
     */
    public static Bitmap mProfilePic;

    public FioriToolbarDrawable(Resources res) {
        super(res, mProfilePic);
    }

    @Override
    public void setTintList(ColorStateList tint) {
    }
}
