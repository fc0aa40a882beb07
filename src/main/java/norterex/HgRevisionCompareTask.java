package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Compares the file as it was at a commit of the log with the working tree file.
 */
final class HgRevisionCompareTask extends RevisionCompareTask {
    @NotNull
    private final CommitId revision;
    @NotNull
    private final CompareHandler diffRunner;

    HgRevisionCompareTask(@NotNull DataSource dataSource, @NotNull CommitId revision, @NotNull CompareHandler diffRunner) {
        super(dataSource, diffRunner);
        this.revision = revision;
        this.diffRunner = diffRunner;
    }

    @Override
    protected Result compareRevision(DataSource dataSource, RepositorySession session, DialogParent parent) throws OperationFailedException {
        LOG.info("Compare Working Directory vs. revision " + revision + " " + dataSource);
        // Optional export, so a file that is new since the revision compares against an empty file.
        final Path revisionPath = exportOptionalRevision(dataSource.getPath(), revision, session);
        final Path workingPath = session.getFileService().toPath(dataSource.getPath());
        final LocalContent cache = getCache();
        final WorkingCopyFile workingCopy = new WorkingCopyFile(workingPath, cache, cache);
        final String name = dataSource.getDisplayName();
        return diffRunner.compareFiles(
            new CompareInput(name, revisionPath, workingPath, name + " (" + revision.getShortId() + ")", null, cache, null),
            new CompareInput(name, workingPath, workingPath, name + " (Working Directory)", workingCopy, cache, dataSource),
            name,
            true,
            parent
        );
    }
}
