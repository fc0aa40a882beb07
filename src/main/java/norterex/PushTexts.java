/*
 * Fixed English texts for the push dialogs and actions. They cover plain push, push to a chosen
 * remote, push up to a commit, Gerrit push and the submodule handling options. Several getters
 * return the same word from separate literals, so changing one leaves the others as they are.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class PushTexts {
    public static String getPushName() {
        return "Push";
    }

    public static String getPushDescription() {
        return "Push local commits to the remote origin repository.";
    }

    public static String getPushTitle() {
        return "Push";
    }

    /**
     * Built from the "Push To" name rather than from "Push".
     */
    public static String getPushButtonLabel() {
        return Messages.toActionLabel(getPushToName());
    }

    public static String getPushToRepoDescription() {
        return "Push local commits to a remote repository, allowing to choose the target repository.";
    }

    public static String getPushToLabel() {
        return "Push To";
    }

    public static String getPushMenuName() {
        return "Push";
    }

    public static String getPushToName() {
        return "Push To";
    }

    public static String getTargetRepositoryLabel() {
        return "Target Repository";
    }

    public static String getPushActionName() {
        return "Push";
    }

    /**
     * Each null argument switches to a generic phrase. ("origin", "main") gives "Push 'main' to
     * remote 'origin'", while (null, null) gives "Push local commits to a remote repository".
     */
    public static String describePush(@Nullable String remoteName, @Nullable String ref) {
        StringBuilder sb = new StringBuilder();
        sb.append("Push ");
        if (ref != null) {
            sb.append("'").append(ref).append("'");
        } else {
            sb.append("local commits");
        }
        sb.append(" to ");
        if (remoteName != null) {
            sb.append("remote '").append(remoteName).append("'");
        } else {
            sb.append("a remote repository");
        }
        return sb.toString();
    }

    public static String getRemoteSelectionHint() {
        return "Select the target repository where to push the ref(s).";
    }

    public static String getForcePushLabel() {
        return "Force pushing (even if it's not fast-forward)";
    }

    public static String getPushUpToLabel() {
        return Messages.toActionLabel(getPushUpToName());
    }

    public static String getPushUpToName() {
        return "Push Up To";
    }

    public static String getAllowRewriteLabel() {
        return "Allow modifying pushed commits";
    }

    /**
     * Appends the example to the label text, giving "Allow modifying pushed commits (e.g.
     * forced-push)".
     */
    public static String getAllowRewriteHint() {
        return getAllowRewriteLabel() + " (e.g. forced-push)";
    }

    public static String getPruneRemoteLabel() {
        return "Remove remote branches which don't have a local counterpart";
    }

    public static String getPushDisplayName() {
        return "Push";
    }

    /**
     * The trailing asterisk refers to the footnote returned by getSubmoduleNote.
     */
    public static String getSubmoduleHandlingLabel() {
        return "Submodule handling*";
    }

    public static String getSubmoduleNote() {
        return "* if repository commit references non-pushed submodule commit";
    }

    public static String getIgnoreSubmodulesLabel() {
        return "ignore submodules";
    }

    public static String getAbortIfUnpushedLabel() {
        return "abort if any needs to be pushed";
    }

    public static String getPushSubmodulesFirstLabel() {
        return "push submodules first";
    }

    /**
     * String concatenation turns a null reason into "unsupported (null)".
     */
    public static String describeUnsupported(@Nullable String reason) {
        return "unsupported (" + reason + ")";
    }

    public static String getPushToGerritLabel() {
        return Messages.toActionLabel("Push to Gerrit");
    }

    public static String getPushToGerritDescription() {
        return "Push to Gerrit for review.";
    }

    public static String getPushGerritName() {
        return "Push Gerrit";
    }
}
