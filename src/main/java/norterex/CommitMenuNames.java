/*
 * Fixed labels and descriptions for the commit action, the amend option and the dialog that picks
 * a commit whose message is reused.
 */
package norterex;

public final class CommitMenuNames {
    public static String getCommitLabel() {
        return "Commit";
    }

    public static String getSelectCommitMessageLabel() {
        return "Select Commit Message";
    }

    public static String getSelectLabel() {
        return "Select";
    }

    public static String getAmendDescription() {
        return "Amend last commit instead of creating new one";
    }

    /**
     * Translates its own literal rather than calling getCommitLabel, so changing that label leaves
     * this one unchanged.
     */
    public static String getLocalizedCommitLabel() {
        return Messages.translate("Commit");
    }

    public static String getCommitName() {
        return "Commit";
    }

    public static String getCommitDescription() {
        return "Commit local changes.";
    }

    public static String getSelectCommitLabel() {
        return "Select a commit";
    }

    public static String getChooseCommitDescription() {
        return "Choose the commit whose message should be used.";
    }

    public static String getCommitShortLabel() {
        return "Commit";
    }
}
