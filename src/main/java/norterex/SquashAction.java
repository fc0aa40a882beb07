package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Squashes the commits selected in the outgoing commits of a Mercurial project window into one:
 * the selection must be a run of commits each of which is the parent of the one above it, and
 * none of them a merge. The message is asked for in the squash dialog.
 */
public final class SquashAction extends AbstractFileAction {
    @NotNull
    private final HgOutgoingCommitsView view;
    @Nullable
    private final Presenter presenter;

    public SquashAction(@NotNull ActionContext selection, @NotNull ActionOptions options, @NotNull HgOutgoingCommitsView view,
                        @NotNull CommitSourceFactory sources, @NotNull UiContext uiContext, @NotNull LastChangedProvider settings) {
        super("Squash Commits", selection, options);
        this.view = view;
        this.presenter = new Presenter(options, view, sources, uiContext, settings);
        initialize();
    }

    @Override
    protected boolean accepts(@NotNull ActionContext context) {
        // The base class reads the state once before the presenter exists.
        return presenter != null && presenter.canSquash(view.getTreeModel());
    }

    @Override
    protected void perform(@NotNull ActionContext context) {
        if (presenter != null) {
            presenter.squashSelected(view.getTreeModel());
        }
    }

    /**
     * Builds the Mercurial squash of the run: from the newest commit (the first one) back to the
     * oldest one (the last one), in the repository of the commits.
     */
    private static final class Presenter extends AbstractSquashAction {

        Presenter(@NotNull ActionOptions options, @NotNull HgOutgoingCommitsView view, @NotNull CommitSourceFactory sources,
                  @NotNull UiContext uiContext, @NotNull LastChangedProvider settings) {
            super(options, view, sources, uiContext, settings, false);
        }

        @Override
        protected Command createSquashOperation(@NotNull EditableCommit first, @NotNull EditableCommit last, @NotNull String message,
                                                @Nullable EditableCommit selectedCommit, @NotNull RewriteResultListener options) {
            // The commits of the outgoing list are CommitRows (see HgOutgoingCommitsView).
            final CommitRow tip = (CommitRow) first;
            return Command.of(new SquashCommitsOperation(tip.getRepository(), tip.getCommitId(), last.getCommitId(), message, options));
        }
    }
}
