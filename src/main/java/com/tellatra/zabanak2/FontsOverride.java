package com.tellatra.zabanak2;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static typefaces (e.g. "MONOSPACE") with a font from the assets, so
 * views whose style asks for that typeface draw with the app's font.
 */
public class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            // A missing asset or a runtime that refuses the write leaves the system typeface.
            e.printStackTrace();
        }
    }
}
