/*
 * Offers a command on a selected commit that shows an information dialog. The dialog tells whether
 * pull requests and review comments are shown for that commit's repository, as the review host's
 * configuration switch says, and where the hosting account is set up. Availability, matching and
 * the run itself all need the selection to resolve to a repository root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Configure Reviews: tells whether reviews are shown for the repository and where the hosting account is set up.
 */
public final class ReviewConfigureAction extends AbstractCommitAction {
    private final ReviewHost reviewHost;
    private final RepoView repoView;

    public ReviewConfigureAction(@NotNull ReviewHost reviewHost, @NotNull LogWindowSelectionModel commit, @NotNull RepoView repoView) {
        super(commit);
        this.reviewHost = reviewHost;
        this.repoView = repoView;
        setText("Configure Reviews...");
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
        final FileNode root = commit.getRootNode(false);
        if (root == null) {
            return;
        }
        // The configuration switch picks one of two sentences, each naming the repository root in
        // quotes.
        Dialogs.showInfo(null, "Configure Reviews",
                reviewHost.getConfig().isEnabled() ? "Pull requests and review comments are shown for '" + root.getName() + "'."
                                       : "Pull requests and review comments are not shown for '" + root.getName() + "'.",
                "The account of the hosting service is set up in the preferences, on the Hosting Providers page.", false,
                repoView.getDialogParent());
    }

    /**
     * Availability and matching both only require a repository root for the selection; the commit
     * itself is not checked.
     */
    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        return commit.getRootNode(false) != null;
    }
}
