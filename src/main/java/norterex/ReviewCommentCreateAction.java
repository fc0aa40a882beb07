package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Add Review Comment: adds a review comment to the selected commit, through the provider of its
 * repository (a hosting provider comments on the commit's pull request).
 */
public final class ReviewCommentCreateAction extends AbstractCommitAction {
    private final ProviderView providerView;
    private final RepoView repoView;

    public ReviewCommentCreateAction(@NotNull ProviderView providerView, @NotNull LogWindowSelectionModel commit, @NotNull RepoView repoView) {
        super(commit);
        this.providerView = providerView;
        this.repoView = repoView;
        setText("Add Review Comment");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
        final FileNode repository = commit.getRootNode(false);
        final LogGraphCommit selected = commit.getFirstCommit();
        if (repository == null || selected == null || selected.getCommitId() == null) {
            return;
        }
        // The provider's "removable" hook is the one that starts a comment on the commit.
        providerView.isRemovable(repository, selected.getCommitId());
    }

    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        final FileNode repository = commit.getRootNode(false);
        final LogGraphCommit selected = commit.getFirstCommit();
        return repository != null && selected != null && selected.getCommitId() != null
               && providerView.canApply(repository, selected.getCommitId());
    }
}
