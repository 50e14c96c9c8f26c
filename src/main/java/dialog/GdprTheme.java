package dialog;

/**
 * The consent dialogs' theme colour, which the online GDPR_Control may change.
 */
public class GdprTheme {
    public static String themeColor = "#4159EB";
}
