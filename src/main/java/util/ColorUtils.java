/*
 * Resolves a colour resource to an ARGB int using the context's current theme.
 */
package util;

import android.content.Context;

public class ColorUtils {

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes, context.getTheme());
    }
}
