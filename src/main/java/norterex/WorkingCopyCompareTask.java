/*
 * Compares a working-directory file with its content at the repository's HEAD commit. HEAD's
 * content is exported to a temp file, while the working file is used in place. Both go to the
 * compare handler as labelled left and right inputs.
 */
package norterex;

import java.nio.file.Path;

final class WorkingCopyCompareTask extends RevisionCompareTask {

    private final CompareHandler diffRunner;

    public WorkingCopyCompareTask(DataSource dataSource, CompareHandler diffRunner) {
        super(dataSource, diffRunner);
        this.diffRunner = diffRunner;
    }

    @Override
    protected Result compareRevision(DataSource dataSource, RepositorySession session, DialogParent parent) throws OperationFailedException {
        LOG.info("Compare Working Directory vs. HEAD revision " + dataSource);
        CommitId headRevision = session.getRepository().getHead();
        // The optional export returns a temp path with no content when the file is absent at HEAD,
        // so the comparison still has a left side.
        Path headPath = exportOptionalRevision(dataSource.getPath(), headRevision, session);
        Path workingPath = session.getFileService().toPath(dataSource.getPath());
        LocalContent cache = this.getCache();
        // The same cache fills both of the working copy's content slots and the right-hand input.
        WorkingCopyFile workingCopy = new WorkingCopyFile(workingPath, cache, cache);
        String name = dataSource.getDisplayName();
        return this.diffRunner.compareFiles(
            new CompareInput(name, headPath, workingPath, name + " (CURRENT)", null, this.getCache(), null),
            new CompareInput(name, workingPath, workingPath, name + " (Working Directory)", workingCopy, cache, dataSource),
            name,
            true,
            parent
        );
    }
}
