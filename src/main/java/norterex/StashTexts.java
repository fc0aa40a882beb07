/*
 * Labels, descriptions and confirmation texts for saving, applying, dropping and renaming stashes.
 * The apply and drop action labels are shorter on Linux, and the drop question and title switch to
 * the plural above one stash.
 */
package norterex;

public class StashTexts {
    public static String getStashAllLabel() {
        return Messages.toActionLabel("Stash All");
    }

    public static String getStashSelectionLabel() {
        return Messages.toActionLabel("Stash Selection");
    }

    public static String getSaveStashLabel() {
        return getSaveStashName();
    }

    public static String getStashDescription() {
        return "Stash current local changes.";
    }

    public static String getApplyStashLabel() {
        return Messages.toActionLabel(getApplyStashName());
    }

    public static String getApplyStashActionLabel() {
        // Linux gets "Apply"; other platforms get "Apply Stash".
        return UiPlatform.isLinux() ? getApplyName() : getApplyStashName();
    }

    public static String getApplyDescription() {
        return "Reapply local changes from a stash.";
    }

    public static String getDropStashLabel() {
        return Messages.toActionLabel(getDropStashName());
    }

    public static String getDropActionLabel() {
        // Linux gets the literal "Drop"; other platforms get "Drop Stash".
        return UiPlatform.isLinux() ? "Drop" : getDropStashName();
    }

    public static String getDropDescription() {
        return "Drop one or more stashes from the repository.";
    }

    public static String getSaveStashName() {
        return "Save Stash";
    }

    public static String getApplyStashName() {
        return "Apply Stash";
    }

    public static String getApplyName() {
        return "Apply";
    }

    public static String getApplyAndDropName() {
        return "Apply & Drop";
    }

    public static String getDropStashName() {
        return "Drop Stash";
    }

    /**
     * Only counts above one give the plural with the number, so 3 gives "Do you want to drop the
     * selected 3 stashes?". Counts of 1, 0 and below all get the singular question.
     */
    public static String describeDropStashes(int stashes) {
        if (stashes > 1) {
            return "Do you want to drop the selected " + stashes + " stashes?";
        }
        return "Do you want to drop the selected stash?";
    }

    public static String getStashLostWarning() {
        return "The stashed changes will be lost.";
    }

    /**
     * Uses the same threshold as describeDropStashes, so 2 gives "Drop Stashes" and 1 gives "Drop
     * Stash".
     */
    public static String getDropStashesTitle(int stashes) {
        return stashes > 1 ? "Drop Stashes" : "Drop Stash";
    }

    public static String getRenameStashLabel() {
        return Messages.toActionLabel("Rename Stash");
    }

    public static String getRenameName() {
        return "Rename";
    }
}
