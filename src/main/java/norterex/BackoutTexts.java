/*
 * Fixed English labels for the backout dialog; the button and confirm labels call getTitle, so
 * they change along with it.
 */
package norterex;

/**
 * User-visible strings for the Mercurial backout command.
 */
public class BackoutTexts {
    public static String getTitle() {
        return "Backout";
    }

    public static String getWindowTitle() {
        return "Backout";
    }

    public static String getDescription() {
        return "Select the revision to backout.";
    }

    public static String getButtonText() {
        return getTitle();
    }

    public static String getConfirmLabel() {
        return getTitle();
    }
}
