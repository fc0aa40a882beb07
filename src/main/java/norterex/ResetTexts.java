package norterex;

/**
 * User-visible strings for the reset commands.
 */
public final class ResetTexts {
    public static String getResetLabel() {
        return Messages.toActionLabel(getResetTitle());
    }

    public static String getResetTitle() {
        return "Reset";
    }

    public static String getResetDescription() {
        return "Reset the current branch (HEAD) to the selected commit.";
    }

    public static String getResetAdvancedLabel() {
        return Messages.toActionLabel(getResetAdvancedTitle());
    }

    public static String getResetAdvancedTitle() {
        return "Reset Advanced";
    }

    public static String getResetAdvancedDescription() {
        return "Reset the current branch (HEAD), the Index or the working tree in a chosen mode.";
    }
}
