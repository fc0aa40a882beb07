/*
 * Reset and advanced reset labels. getResetName returns getResetLabel, and the two localized
 * getters translate the base labels.
 */
package norterex;

public class ResetMenuNames {
    public static String getResetLabel() {
        return "Reset";
    }

    public static String getLocalizedResetLabel() {
        return Messages.translate(getResetLabel());
    }

    public static String getResetDescription() {
        return "Reset current HEAD to another commit.";
    }

    public static String getResetName() {
        return getResetLabel();
    }

    public static String getResetShortLabel() {
        return "Reset";
    }

    /**
     * Private, so the untranslated advanced label is reachable only through
     * getLocalizedResetAdvancedLabel.
     */
    private static String getResetAdvancedLabel() {
        return "Reset Advanced";
    }

    public static String getLocalizedResetAdvancedLabel() {
        return Messages.translate(getResetAdvancedLabel());
    }

    public static String getResetAdvancedDescription() {
        return "Reset current HEAD to another commit and keep the difference in Index or Working Tree.";
    }

    public static String getResetAdvShortLabel() {
        return "Reset Adv.";
    }
}
