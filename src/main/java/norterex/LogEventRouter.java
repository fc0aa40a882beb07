/*
 * Turns log events into tree nodes and adds them to a sink. A log request becomes a
 * LogRequestNodeImpl and a branch load becomes a BranchLoadNode. Both nodes carry the repository
 * info node and the revision options given at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LogEventRouter implements LogEventListener {
    @NotNull
    private final LogEventSink logSink;

    private final ModelTreeNode repoInfo;

    @NotNull
    private final Revision logOptions;

    public LogEventRouter(@NotNull LogEventSink logSink, @NotNull ModelTreeNode repoInfo, @NotNull Revision logOptions) {
        if (logSink == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else if (repoInfo == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        } else if (logOptions == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        } else {
            this.logSink = logSink;
            this.repoInfo = repoInfo;
            this.logOptions = logOptions;
        }
    }

    @Override
    public void onLogRequest(LogRequestEvent event) {
        RepoPath repoPath = event.getRepoPath();
        FileStatusEntry entry = event.getStatus();
        long authorTime = event.getAuthorTime();
        long commitTime = event.getCommitTime();
        boolean resolved = event.isResolved();
        // The event's repo path fills both the first and third arguments, the seventh is always
        // false, and the author and commit times are copied from the event unchanged.
        LogRequestNodeImpl node = new LogRequestNodeImpl(
                repoPath,
                event.getSpec(),
                repoPath,
                repoInfo,
                entry,
                resolved,
                false,
                authorTime,
                commitTime,
                logOptions);
        logSink.addRequest(node);
    }

    @Override
    public void onBranchLoad(BranchLoadEvent event) {
        RepoPath repoPath = event.getRepoPath();
        // Only the node's first argument is resolved against the repository root; the third
        // argument keeps the event's path as given.
        RepoPath resolved = RepoPath.resolve(repoInfo.getRepoRoot(), repoPath);
        // Branch nodes always get ReachType.NONE.
        BranchLoadNode node = new BranchLoadNode(
                resolved,
                event.getName(),
                repoPath,
                repoInfo,
                event.getSource(),
                ReachType.NONE,
                logOptions);
        logSink.addBranchNode(node);
    }
}
