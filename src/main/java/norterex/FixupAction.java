package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Use Message for Commit: takes the subject of the selected commit, with the configured prefix such as "fixup! ", as the
 * message of the next commit and shows the commit view.
 */
public final class FixupAction extends AbstractCommitAction {
    private final CommitReveal reveal;
    private final CommitGraphViewer nodeCache;
    private final OptionsStore optionsStore;
    private final LayoutActions layoutActions;
    private final boolean commitAvailable;

    public FixupAction(@NotNull CommitReveal reveal, @NotNull LogWindowSelectionModel commit, @NotNull CommitGraphViewer nodeCache, @NotNull OptionsStore optionsStore, @NotNull LayoutActions layoutActions, boolean commitAvailable) {
        super(commit);
        this.reveal = reveal;
        this.nodeCache = nodeCache;
        this.optionsStore = optionsStore;
        this.layoutActions = layoutActions;
        this.commitAvailable = commitAvailable;
        setText("Use Message for Commit");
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
        final Change change = commit.getPathFilter().getChange();
        final FileNode root = commit.getRootNode(false);
        if (change == null || root == null) {
            return;
        }
        // The subject with the fixup prefix becomes the message of the next commit, which the
        // commit view then shows.
        final String message = change.getMessage().trim();
        final int lineEnd = message.indexOf('\n');
        optionsStore.setCommitMessage(root, AbstractSquashAction.addPrefix(lineEnd >= 0 ? message.substring(0, lineEnd) : message));
        layoutActions.viewAction("changes").execute();
    }

    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        return commitAvailable && commit.getRootNode(false) != null && commit.getPathFilter().getChange() != null;
    }
}
