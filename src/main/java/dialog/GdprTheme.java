package dialog;

import android.graphics.Color;

/**
 * The consent dialogs' theme colour, which the online GDPR_Control may change.
 */
public class GdprTheme {
    public static String themeColor = "#4159EB";

    /** The theme colour as a colour int; the short form #RGB stands for #RRGGBB. */
    public static int color() {
        String c = themeColor;
        if (c.length() == 4) c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        return Color.parseColor(c);
    }
}
