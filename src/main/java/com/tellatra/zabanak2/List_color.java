/*
 * Maps a palette index to a colour int with the given alpha.
 */
package com.tellatra.zabanak2;

import android.graphics.Color;

public class List_color {
    /**
     * transparency is passed to Color.argb as alpha, which expects 0 (fully transparent) to 255
     * (opaque). Indexes 0 through 11 each pick a fixed RGB triple; index 8 with alpha 255, for
     * example, gives argb(255, 236, 2, 0).
     */
    public static int itemColor(int transparency, int index) {
        int color=0;

        switch (index) {
            case 0:
                color = Color.argb(transparency, 166, 196, 0);
                break;
            case 1:
                color = Color.argb(transparency, 79, 168, 2);
                break;
            case 2:
                color = Color.argb(transparency, 1, 144, 192);
                break;
            case 3:
                color = Color.argb(transparency, 0, 77, 195);
                break;
            case 4:
                color = Color.argb(transparency, 6, 25, 179);
                break;
            case 5:
                color = Color.argb(transparency, 0, 21, 185);
                break;
            case 6:
                color = Color.argb(transparency, 52, 1, 158);
                break;
            case 7:
                color = Color.argb(transparency, 138, 0, 96);
                break;
            case 8:
                color = Color.argb(transparency, 236, 2, 0);
                break;
            case 9:
                color = Color.argb(transparency, 243, 116, 0);
                break;
            case 10:
                color = Color.argb(transparency, 251, 176, 0);
                break;
            case 11:
                color = Color.argb(transparency, 254, 224, 0);
                break;
            // Any index outside 0 to 11, including negatives, gives white at the given alpha.
            default:
                color = Color.argb(transparency, 255, 255, 255);
                break;

        }
     return color;
    }
}
