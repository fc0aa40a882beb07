/*
 * Supplies the title, label and description of the pull command, building the label from the
 * title.
 */
package norterex;

/**
 * User-visible strings for the pull/fetch command.
 */
public final class FetchTexts {
    public static String getFetchActionLabel() {
        // Changing the title also changes this label.
        return Messages.toActionLabel(getFetchActionTitle());
    }

    public static String getFetchActionTitle() {
        return "Pull";
    }

    public static String getFetchActionDescription() {
        return "Pull changes from the remote repository into the current branch.";
    }
}
