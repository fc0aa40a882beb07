package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Backs out (reverts) one revision of a repository onto its working copy ("hg backout").
 */
final class BackoutOperation extends RepositorySetOperation {
    @NotNull
    private final CommitId revision;

    BackoutOperation(@NotNull RootedRepository repository, @NotNull CommitId revision) {
        super(repository);
        this.revision = revision;
    }

    @Override
    protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession session, @NotNull Output output,
                           @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay options,
                           @NotNull ProgressMonitor monitor) throws OperationFailedException {
        logger.debug("Backout " + revision + " in " + dataSource);
        session.getBackoutCommand().backout(revision, output.getMode(), monitor);
        // The backout commits and can touch any file.
        changeListener.notifyChanged(dataSource, ChangeKind.ALL, false);
    }
}
