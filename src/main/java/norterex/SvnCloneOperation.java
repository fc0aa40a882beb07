package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Clones a Subversion location into a Git SVN repository: sets up the remote, fetches its
 * history, optionally checks out the trunk and clones the externals in it too.
 */
public final class SvnCloneOperation extends AbstractOperation {

    @NotNull
    private final RepositoryUrl url;
    @NotNull
    private final SvnBranchLayout layout;
    @NotNull
    private final RemoteName remoteName;
    @NotNull
    private final EolSettings eolSettings;
    @Nullable
    private RepositoryUrl preferredUrl;
    private boolean checkout;
    private boolean recursive;

    public SvnCloneOperation(@NotNull GitSvnRepository repo, @NotNull RepositoryUrl url, @NotNull SvnBranchLayout layout,
                             @NotNull RemoteName remoteName, @NotNull EolSettings eolSettings) {
        super(repo);
        this.url = url;
        this.layout = layout;
        this.remoteName = remoteName;
        this.eolSettings = eolSettings;
    }

    /**
     * The URL to record for the remote when it differs from the one cloned from, null for none.
     */
    public void setPreferredUrl(@Nullable RepositoryUrl preferredUrl) {
        this.preferredUrl = preferredUrl;
    }

    public void setCheckout(boolean checkout) {
        this.checkout = checkout;
    }

    /**
     * Whether the externals of the clone are cloned as well.
     */
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    protected void prepare() {
        Checks.notNull(url);
    }

    @Override
    protected void run(SvnProgressMonitor monitor) {
        final InitializeOperation init = new InitializeOperation(repo, new DefaultUrlProvider(url, preferredUrl), layout, remoteName, eolSettings);
        init.setSkipIfExists(true);
        init.start(monitor);

        final GitSvnRewriteHooks listener = new RepoDelegate(AccessChecker.DEFAULT);
        final BranchBinding trunk = layout.getTrunk();
        if (checkout && trunk != null) {
            // The checkout fetches the history first.
            new CheckoutOperation(repo, remoteName, trunk, -1L, false, listener).start(monitor);
        } else {
            new SvnFetcher(repo, remoteName, listener).start(monitor);
        }

        if (checkout && recursive) {
            final SvnSubmoduleInit externals = new SvnSubmoduleInit(repo, eolSettings, SvnSubmoduleUrlMapper.IDENTITY);
            externals.setRecursive(true);
            externals.start(monitor);
        }
    }
}
