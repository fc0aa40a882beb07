/*
 * Gives the unstage title and description as literals, and turns the title into an action label
 * through Messages.toActionLabel.
 */
package norterex;

/**
 * User-visible strings for the unstage command.
 */
public final class UnstageTexts {
    public static String getUnstageLabel() {
        return Messages.toActionLabel(getUnstageTitle());
    }

    public static String getUnstageTitle() {
        return "Unstage";
    }

    public static String getUnstageDescription() {
        return "Unstage the selected files, i.e. reset their Index state to the HEAD state.";
    }
}
