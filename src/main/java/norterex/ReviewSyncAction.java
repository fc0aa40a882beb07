/*
 * Action that reloads review data. It is enabled for a selection whose root node exists, and when
 * run it calls synchronize on the given review source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Synchronize: loads the pull requests and review comments again from the hosting service.
 */
public final class ReviewSyncAction extends AbstractCommitAction {
    private final ReviewSource reviewSource;

    public ReviewSyncAction(@NotNull LogWindowSelectionModel commit, @NotNull ReviewSource reviewSource) {
        super(commit);
        this.reviewSource = reviewSource;
        setText("Synchronize Reviews");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        // Both checks cast the selection to LogWindowSelectionModel, so any other selection type
        // throws ClassCastException.
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
        // The selected commit is not used; the whole review source is synchronized.
        reviewSource.synchronize();
    }

    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        // getRootNode is called with false, and a null result makes the action unavailable.
        return commit.getRootNode(false) != null;
    }
}
