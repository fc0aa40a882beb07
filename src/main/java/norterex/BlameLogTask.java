/*
 * Action that opens the log window for the path at the current blame position, showing either that
 * file's log or the whole repository's log depending on openFileLog. The action is enabled only
 * while the blame model has an anchor, and this is rechecked on every blame-position-changed
 * event. The static openLog is shared with the other log actions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameLogTask extends ActionBase {

    private final BlameController contents;
    private final DeepGitContext context;
    private final RepoSettings settings;
    private final boolean openFileLog;

    /**
     * Opens a log on the anchor's root, restricted to ref, and passes commitId along when one is
     * given; asserts that the blame model has an anchor.
     */
    public static void openLog(
            @NotNull RepoPath ref,
            @Nullable CommitId commitId,
            BlameController contents,
            DeepGitContext context,
            RepoSettings settings
    ) {
        AnchoredPoint position = Assertions.nonNull(contents.getBlameModel().getAnchor());
        CommitHolder commitHolder = new CommitHolder(commitId != null ? new CommitIdView(commitId) : null, null, null);
        BackgroundContext repository = context.getRepository();
        LogWindowOptions logMode = new LogWindowOptions(repository, ProgressDisplay.DEFAULT, ProgressMonitor.DEFAULT, settings);
        context.getLogLauncher().open(new DataSourceImpl(position.getAnchor().getRoot(), ref), commitHolder, logMode, settings);
    }

    public BlameLogTask(BlameController contents, DeepGitContext context, @NotNull RepoSettings settings, boolean openFileLog) {
        super();

        this.contents = contents;
        this.context = context;
        this.settings = settings;
        this.openFileLog = openFileLog;
        contents.getBlameModel().getEventHub().addListener((bundle) -> this.updateEnabled(), "blame-position-changed");
        this.updateEnabled();
    }

    @Override
    protected void execute() {
        AnchoredPoint position = Assertions.nonNull(this.contents.getBlameModel().getAnchor());
        PathAtCommit ref = position.getAnchor().getCommitPath();
        // Passes a null commit id, so the commit holder gets no commit.
        openLog(this.openFileLog ? ref.getRef() : RepoPath.ROOT, null, this.contents, this.context, this.settings);
    }

    private void updateEnabled() {
        this.setEnabled(this.contents.getBlameModel().getAnchor() != null);
    }
}
