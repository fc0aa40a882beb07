/*
 * Labels for the bisect menu and its commands.
 */
package norterex;

/**
 * User-visible strings for the bisect commands.
 */
public final class BisectTexts {
    /**
     * Only the menu title is returned as is; the command labels go through Messages.translate.
     */
    public static String getMenuTitle() {
        return "Bisect";
    }

    public static String getStartLabel() {
        return Messages.translate("Start");
    }

    public static String getGoodLabel() {
        return Messages.translate("Good");
    }

    public static String getBadLabel() {
        return Messages.translate("Bad");
    }

    public static String getResetLabel() {
        return Messages.translate("Exit");
    }
}
