/*
 * Supplies the fixed English texts of the commit command.
 */
package norterex;

/**
 * User-visible strings for the commit command.
 */
public final class CommitTexts {
    public static String getCommitLabel() {
        // The label is built from the title, so changing the title changes both.
        return Messages.toActionLabel(getCommitTitle());
    }

    public static String getCommitTitle() {
        return "Commit";
    }

    public static String getCommitDescription() {
        return "Commit the selected files to the repository.";
    }
}
