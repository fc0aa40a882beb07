package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Add Review Comment: adds a review comment to the selected commit.
 */
public final class ReviewCommentCreateAction extends AbstractCommitAction {
    private final ProviderView providerView;
    private final RepoView repoView;

    public ReviewCommentCreateAction(@NotNull ProviderView providerView, @NotNull Commit2 commit, @NotNull RepoView repoView) {
        super(commit);
        this.providerView = providerView;
        this.repoView = repoView;
        setText("Add Review Comment");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final Commit2 commit = (Commit2) selection;
        final Change change = commit.getPathFilter().getChange();
        if (change == null) {
            return;
        }
        ((PullRequestReviewProvider) providerView).addReviewComment(change.getCommitId(), null, null, change.getRepository());
    }

    private boolean accepts(@NotNull Commit2 commit) {
        return providerView instanceof PullRequestReviewProvider && commit.getPathFilter().getChange() != null;
    }
}
