package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One of the actions offered when commits are dropped onto a commit, e.g. move or rebase.
 */
interface CommitDropAction {

    @NotNull
    String getTitle();

    /** The longer text shown for the action; may be empty. */
    @NotNull
    String getDescription();

    boolean isEnabled();

    boolean isVisible();

    void execute();
}
