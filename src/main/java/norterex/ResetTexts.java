/*
 * Each label is built from its title, so changing a title changes the label too; descriptions and
 * the plain reset title come from ResetMenuNames.
 */
package norterex;

/**
 * User-visible strings for the reset commands.
 */
public final class ResetTexts {
    public static String getResetLabel() {
        return Messages.toActionLabel(getResetTitle());
    }

    public static String getResetTitle() {
        return ResetMenuNames.getResetName();
    }

    public static String getResetDescription() {
        return ResetMenuNames.getResetDescription();
    }

    public static String getResetAdvancedLabel() {
        return Messages.toActionLabel(getResetAdvancedTitle());
    }

    /**
     * Unlike the other texts, this title is a fixed literal.
     */
    public static String getResetAdvancedTitle() {
        return "Reset Advanced";
    }

    public static String getResetAdvancedDescription() {
        return ResetMenuNames.getResetAdvancedDescription();
    }
}
