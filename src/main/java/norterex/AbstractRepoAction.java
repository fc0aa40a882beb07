package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the actions of a repository window that work on the window's current selection. It also
 * holds the checks an operation makes before it runs: each shows its own message and answers
 * false when the operation must not start.
 */
public abstract class AbstractRepoAction {
    /**
     * The repository window; subclasses know it as view, repo or repoView.
     */
    @NotNull
    protected final RepoView view;
    @NotNull
    protected final RepoView repo;
    @NotNull
    protected final RepoView repoView;

    protected AbstractRepoAction(@NotNull RepoView view) {
        this.view = view;
        this.repo = view;
        this.repoView = view;
    }

    public abstract boolean isEnabled(@NotNull ActionContext context);

    public abstract void perform(@NotNull ActionContext context);

    /**
     * Shown whenever the window offers the action at all.
     */
    public boolean isVisible(@NotNull ActionContext context) {
        return true;
    }

    /**
     * Whether the commit selected in the log is one this action works on; none by default.
     */
    public boolean matchesCommit(@NotNull Commit2 commit) {
        return false;
    }

    public boolean isCommitMatching(@NotNull Commit2 commit) {
        return matchesCommit(commit);
    }

    /**
     * Called when the selected commit could not be resolved; tells the user.
     */
    public void handleMissingCommit(@NotNull Commit2 commit) {
        Dialogs.showWarning(null, "Commit", "The selected commit could not be found.", null, false, view.getDialogParent());
    }

    /**
     * The repository must have been read completely.
     */
    public static boolean checkRepository(@NotNull Repository7 repository, @NotNull String title, @NotNull DialogParent parent) {
        if (repository instanceof FileNode && ((FileNode) repository).getStatus() != RepositoryStatus.VALID) {
            Dialogs.showWarning(null, title, "The repository '" + repository.getName() + "' can't be used.", "Its state is: " + ((FileNode) repository).getStatus() + ".", false, parent);
            return false;
        }
        return true;
    }

    /**
     * The working tree directory must exist.
     */
    public static boolean checkWorkingTree(@NotNull Repository7 repository, @NotNull String title, @NotNull DialogParent parent) {
        if (!repository.isAvailable()) {
            Dialogs.showWarning(null, title, "The working tree of '" + repository.getName() + "' does not exist.", repository.getPath().toString(), false, parent);
            return false;
        }
        return true;
    }

    public static boolean checkPreconditions(@NotNull Repository7 repository, @NotNull String title, @NotNull DialogParent parent) {
        return checkRepository(repository, title, parent) && checkWorkingTree(repository, title, parent);
    }

    public static boolean isAllowed(@NotNull Repository7 repository, @NotNull String title, @NotNull DialogParent parent) {
        return checkPreconditions(repository, title, parent);
    }

    public static boolean canRun(@NotNull Repository7 repository, @NotNull String title, @NotNull DialogParent parent) {
        return checkPreconditions(repository, title, parent);
    }

    protected static boolean validateFile(@NotNull Repository7 repository, @NotNull String title, @NotNull DialogParent parent) {
        return checkRepository(repository, title, parent);
    }

    protected static boolean validateTask(@NotNull Repository7 repository, @NotNull String title, @NotNull DialogParent parent) {
        return checkWorkingTree(repository, title, parent);
    }
}
