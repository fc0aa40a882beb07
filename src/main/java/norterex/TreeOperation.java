package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets up the svn-remote of a Git-SVN repository for an SVN URL: its branch layout, name and line
 * ending handling. A repository that has the remote already is left as it is.
 */
public final class TreeOperation extends AbstractOperation {
    @NotNull
    private final RepositoryUrl url;
    @NotNull
    private final SvnBranchLayout layout;
    @NotNull
    private final RemoteName remoteName;
    @NotNull
    private final EolSettings eolSettings;
    @Nullable
    private SvnProgressMonitor eventListener;

    public TreeOperation(@NotNull GitSvnRepository repo, @NotNull RepositoryUrl url, @NotNull SvnBranchLayout layout,
                         @NotNull RemoteName remoteName, @NotNull EolSettings eolSettings) {
        super(repo);
        this.url = url;
        this.layout = layout;
        this.remoteName = remoteName;
        this.eolSettings = eolSettings;
    }

    /**
     * Runs the operation with the listener, which receives the progress and is asked about
     * cancellation (the clone of a Subversion repository runs its steps so).
     */
    public void setEventListener(@Nullable SvnProgressMonitor eventListener) {
        this.eventListener = eventListener;
        start(eventListener);
    }

    @Override
    protected void prepare() {
    }

    @Override
    protected void run(SvnProgressMonitor monitor) {
        final InitializeOperation init = new InitializeOperation(repo, url, layout, remoteName, eolSettings);
        init.setSkipIfExists(true);
        init.start(eventListener != null ? eventListener : monitor);
    }
}
