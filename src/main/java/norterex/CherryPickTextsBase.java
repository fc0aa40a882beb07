package norterex;

/**
 * User-visible strings for the cherry-pick command.
 */
public class CherryPickTextsBase {
    public static String getWindowTitle() {
        return "Cherry-Pick";
    }

    public static String getCherryPickLabel() {
        return Messages.toActionLabel(getCherryPickTitle());
    }

    public static String getCherryPickTitle() {
        return "Cherry-Pick";
    }

    public static String getCherryPickDescription() {
        return "Apply the changes of the selected commits to the current branch (HEAD).";
    }

    /** The OK button of the cherry-pick chooser. */
    public static String getButtonText() {
        return getCherryPickTitle();
    }

    /** The task name of continuing an interrupted cherry-pick. */
    public static String getContinueLabel() {
        return "Continue Cherry-Pick";
    }
}
