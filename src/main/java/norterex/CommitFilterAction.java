package norterex;

import org.jetbrains.annotations.NotNull;

/**
* Base for actions that work on the selected commit entry.
*/
abstract class CommitFilterAction extends AbstractCommitAction {
    /**
    * Contains the name of the action.
    */
    private final String name;

    /**
    * Contains the commit matcher.
    */
    private final AbstractRepoAction matcher;

    /**
    * Contains the repository view.
    */
    private final RepoView commitSource;

    /**
    * Creates a filter action for the given commit matcher.
    */
    protected CommitFilterAction(@NotNull String name, @NotNull AbstractRepoAction matcher, @NotNull LogWindowSelectionModel commit, @NotNull RepoView commitSource) {
        super(commit);
        this.name = name;
        this.matcher = matcher;
        this.commitSource = commitSource;
        updateState();
    }

    protected final boolean matches(@NotNull LogWindowSelectionModel commit) {
        if (matcher.matchesCommit(commit)) {
            return true;
        }

        // A commit also counts as matching when a stash is selected in the branches view or its
        // entry has a resolved id and is not ignored, even if the matcher rejects it.
        return hasUnresolvedTag(commit);
    }

    protected final boolean isMatching(@NotNull LogWindowSelectionModel commit) {
        return matcher.isCommitMatching(commit) || hasUnresolvedTag(commit);
    }

    protected final void processEntry(@NotNull LogWindowSelectionModel commit) {
        FileNode repo = commit.getRootNode(true);
        // Returns early when isVisible holds, so applyCommit runs only when the action is not
        // allowed for the repo.
        if (isVisible(repo)) {
            return;
        }

        LogGraphCommit entry = commit.findFirstCommit(true, true, false);

        FileTree commits = this.commitSource.getFileTree();
        DialogParent dialogs = this.commitSource.getDialogParent();

        // The stash selected in the branches view, else the log entry's. Without either, the
        // matcher deals with the missing commit and applyCommit is skipped.
        StashData stash = commit.getSelectedStash();
        CommitId resolvedId = stash != null ? stash.getCommitId() : entry != null ? entry.getResolvedId() : null;
        if (resolvedId != null) {
            // A null message becomes an empty string before it is passed on.
            applyCommit(resolvedId, StringHelpers.nullToEmpty(stash != null ? stash.getMessage() : entry.getMessage()), repo, commits, dialogs);
        } else {
            this.matcher.handleMissingCommit(commit);
        }
    }

    /**
    * Applies the operation for the given commit.
    */
    protected abstract void applyCommit(@NotNull CommitId commit, @NotNull String message, @NotNull FileNode repo, @NotNull FileTree commits, @NotNull DialogParent dialogs);

    protected final RepoView getCommitSource() {
        return this.commitSource;
    }

    /**
     * Subclasses may narrow this; the base form asks ActionFilter using the action name.
     */
    protected boolean isVisible(FileNode repo) {
        return ActionFilter.isActionAllowed(repo, this.name, true, true, this.commitSource);
    }

    private boolean hasUnresolvedTag(@NotNull LogWindowSelectionModel commit) {
        LogGraphCommit entry = commit.findFirstCommit(true, true, false);
        return commit.getSelectedStash() != null || entry != null && entry.getResolvedId() != null && !entry.isIgnored();
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode commit) {
        return matches((LogWindowSelectionModel) commit);
    }

    @Override
    protected boolean isMatching(@NotNull Object commit) {
        return isMatching((LogWindowSelectionModel) commit);
    }

    @Override
    protected void processEntry(@NotNull Object commit) {
        processEntry((LogWindowSelectionModel) commit);
    }
}
