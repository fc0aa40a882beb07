/*
 * Checkable log-window action that switches closed pull requests on and off. It is offered only
 * for a selection with a root node. Each run flips a flag that this action alone keeps, hands the
 * flag to the review provider and sets the check mark to it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Show Closed Pull Requests: switches between showing and hiding closed pull requests.
 */
public final class ShowClosedPullRequestsAction extends AbstractCommitAction {
    private final PullRequestReviewProvider reviewProvider;

    public ShowClosedPullRequestsAction(@NotNull LogWindowSelectionModel commit, @NotNull PullRequestReviewProvider reviewProvider) {
        super(commit);
        this.reviewProvider = reviewProvider;
        setText("Show Closed Pull Requests");
        setCheckable(true);
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        // Both the acceptance and the matching checks use the same root-node test.
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
        // The flag is flipped first so that the provider and the check mark both get the new
        // value. Starting from false, the first run shows closed pull requests.
        showClosed = !showClosed;
        reviewProvider.setShowOutdated(showClosed);
        setChecked(showClosed);
    }

    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        return commit.getRootNode(false) != null;
    }

    private boolean showClosed;
}
