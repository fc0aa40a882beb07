/*
 * English labels, tooltips and questions for rebase actions: rebasing onto HEAD or from HEAD,
 * continuing, skipping, interactive rebase, modifying or splitting a commit, and aborting. The
 * short getters at the end are aliases that return the same action labels as the longer getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseTexts {
    public static String getRebaseName() {
        return "Rebase";
    }

    public static String getRebaseToHeadLabel() {
        return Messages.toActionLabel("Rebase to HEAD");
    }

    public static String getRebaseHeadToLabel() {
        return Messages.toActionLabel("Rebase HEAD To");
    }

    public static String getRebaseHeadTooltip() {
        return "Apply the HEAD commits to the selected commit.";
    }

    public static String getRebaseTitle() {
        return "Rebase";
    }

    public static String getContinueLabel() {
        return Messages.toActionLabel("Continue");
    }

    public static String getContinueTooltip() {
        return "Continue the rebase operation after having resolved all conflicts.";
    }

    public static String getSkipLabel() {
        return Messages.toActionLabel("Skip");
    }

    public static String getSkipTooltip() {
        return "Continue the rebase operation by skipping the current patch.";
    }

    public static String getAbortTooltip() {
        return "Restore the original branch and abort the rebase operation.";
    }

    public static String getInteractiveFromLabel() {
        return Messages.toActionLabel("Rebase Interactive From");
    }

    @NotNull
    public static String getRebaseInteractiveName() {
        return "Rebase Interactive";
    }

    public static String getModifySplitLabel() {
        // Built from getModifySplitName, so renaming that name changes this label too.
        return Messages.toActionLabel(getModifySplitName());
    }

    @NotNull
    public static String getModifySplitName() {
        return "Modify or Split Commit";
    }

    @NotNull
    public static String getAbortQuestion() {
        return "Do you want to abort the rebasing?";
    }

    @NotNull
    public static String getAbortWarning(@NotNull MenuItemNames commandIds) {
        // Looks up the current menu item name for CommandIds.rebaseHeadTo, so the warning uses
        // whatever that menu item is called; the text ends with the note about 'git reset --hard'.
        return "Your working tree is in 'rebasing' state. You may abort rebasing; if you just want to skip the current patch, use "
            + commandIds.getMenuItemName(CommandIds.rebaseHeadTo)
            + " instead.\n\nAborting will clean any local modification (by invoking 'git reset --hard')!";
    }

    public static String getAbortRebaseLabel() {
        return "Abort Rebase";
    }

    /**
     * Each alias below delegates to a label getter, so it yields the Messages.toActionLabel form
     * and not the plain name; for example, getBranchSplit equals getModifySplitLabel.
     */
    public static String getRebaseHeadTo() {
        return getRebaseHeadToLabel();
    }

    public static String getRebaseToHead() {
        return getRebaseToHeadLabel();
    }

    public static String getContinue() {
        return getContinueLabel();
    }

    public static String getSkip() {
        return getSkipLabel();
    }

    public static String getInteractive() {
        return getInteractiveFromLabel();
    }

    public static String getBranchSplit() {
        return getModifySplitLabel();
    }
}
