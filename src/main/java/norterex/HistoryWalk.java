package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fetches the history of an svn-remote; with a branch binding, that branch is checked out after
 * the fetch, unless the checkout is skipped.
 */
public final class HistoryWalk extends CloneOperation {
    @NotNull
    private final RemoteName remoteName;
    @Nullable
    private final BranchBinding binding;
    private final long limit;
    private final boolean skipCheckout;
    @NotNull
    private final GitSvnRewriteHooks repoOps;

    /**
     * @param limit the revision to fetch up to, -1 for the latest
     */
    public HistoryWalk(@NotNull GitSvnRepository repo, @NotNull RemoteName remoteName, @Nullable BranchBinding binding, long limit,
                       boolean skipCheckout, boolean commit, boolean flush, @NotNull GitSvnRewriteHooks repoOps) {
        super(repo);
        this.remoteName = remoteName;
        this.binding = binding;
        this.limit = limit;
        this.skipCheckout = skipCheckout;
        this.repoOps = repoOps;
    }

    /** A fetch of the default svn-remote without a checkout. */
    public HistoryWalk(@NotNull GitSvnRepository repo, boolean full, boolean validating, boolean readOnly, @NotNull GitSvnRewriteHooks repoOps) {
        this(repo, RemoteName.DEFAULT, null, -1L, true, full, !readOnly, repoOps);
        setValidating(validating);
    }

    @Override
    protected void run(SvnProgressMonitor monitor) {
        final SvnProgressMonitor target = monitorFor(monitor);
        final FetchOptions options = getContext().getOptions();
        final BranchBinding branch = options.getBranchBinding() != null ? options.getBranchBinding() : binding;
        if (branch != null) {
            new CheckoutOperation(repo, remoteName, branch, limit, skipCheckout, repoOps).start(target);
            // A clone from a revision keeps it as the remote's first revision, where the fetch of
            // the history begins: at the latest the revision checked out.
            final ConfigStore metadata = repo.getMetadata();
            if (options.getTargetRevision() > 0 && metadata.getFetchRevision() > 0) {
                metadata.setMinimalRevision(remoteName, Math.min(options.getTargetRevision(), metadata.getFetchRevision()));
                metadata.save();
            }
        } else {
            final SvnFetcher fetcher = new SvnFetcher(repo, remoteName, repoOps);
            if (limit >= 0) {
                fetcher.setRevision(limit);
            }
            fetcher.start(target);
        }
    }
}
