/*
 * Static helpers that read the context's configuration and theme; they hold no state.
 */
package com.sap.cloud.mobile.fiori.common;

import android.content.Context;
import android.content.res.Configuration;

import com.google.android.material.elevation.ElevationOverlayProvider;

public class Utility {
    /**
     * Return whether the configuration of the context is in night mode.
     */
    public static boolean isNightMode(Context context) {
        // Masks out the night bits of uiMode, so the other mode flags don't affect the comparison.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Return the surface colour of the theme as a dark theme shows it at the given elevation.
     */
    public static int getTrueSurfaceColor(Context context, float elevation) {
        // Builds a new provider on each call and applies the theme's overlay only where the theme
        // enables it.
        return new ElevationOverlayProvider(context).compositeOverlayWithThemeSurfaceColorIfNeeded(elevation);
    }
}
