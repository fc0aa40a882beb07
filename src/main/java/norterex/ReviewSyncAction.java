package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Synchronize: loads the pull requests and review comments again from the hosting service.
 */
public final class ReviewSyncAction extends AbstractCommitAction {
    private final ReviewSource reviewSource;

    public ReviewSyncAction(@NotNull Commit2 commit, @NotNull ReviewSource reviewSource) {
        super(commit);
        this.reviewSource = reviewSource;
        setText("Synchronize Reviews");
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
        reviewSource.synchronize();
    }

    private boolean accepts(@NotNull Commit2 commit) {
        return commit.getRootNode(false) != null;
    }
}
