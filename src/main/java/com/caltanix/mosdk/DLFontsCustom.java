/*
 * Loads a Typeface from a font file in the app's assets each time it is called; nothing is cached.
 */
package com.caltanix.mosdk;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The custom font of the activity dialogs, read from the app's assets.
 */
public class DLFontsCustom {
    public static Typeface setFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/DLFontsCustom.ttf");
    }
}
