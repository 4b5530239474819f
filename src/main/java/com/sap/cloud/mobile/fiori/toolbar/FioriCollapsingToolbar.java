/*
 * A CollapsingToolbarLayout with no behaviour of its own; a FioriToolbar inside it lays out its
 * collapsed title itself.
 */
package com.sap.cloud.mobile.fiori.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * The collapsing layout to put around a FioriToolbar in an AppBarLayout. The toolbar places the collapsed title
 * between its navigation button (or logo) and its menu.
 */
public class FioriCollapsingToolbar extends CollapsingToolbarLayout {
    public FioriCollapsingToolbar(@NonNull Context context) {
        super(context);
    }

    /**
     * Lets the layout be inflated from XML attributes.
     */
    public FioriCollapsingToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
