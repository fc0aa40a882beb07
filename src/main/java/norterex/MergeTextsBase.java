package norterex;

/**
 * User-visible strings for the merge command.
 */
public class MergeTextsBase {
    public static String getWindowTitle() {
        return "Merge";
    }

    public static String getMergeLabel() {
        return Messages.toActionLabel(getMergeTitle());
    }

    public static String getMergeTitle() {
        return "Merge";
    }

    public static String getMergeDescription() {
        return "Merge the selected commit into the current branch (HEAD).";
    }

    /** The confirming button of the merge chooser and the merge question. */
    public static String getButtonText() {
        return getMergeTitle();
    }

    /**
     * The label of the command that aborts a merge, rebase or cherry-pick in progress.
     */
    public static String getAbortLabel() {
        return Messages.toActionLabel("Abort");
    }
}
