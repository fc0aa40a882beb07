/*
 * Runs a file-system status scan inside a repository session and defers the result. execute opens
 * a session for the request's repository and starts the scan with a ModifiedFileListener. That
 * listener adds matching events to the shared CommitSelectionBuilder, and the session is closed in
 * finally. The returned Result later builds the entry list and hands it to the subclass's
 * scanChanges.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class FileSystemScanTask implements RepositoryOperation {

    final DataSource request;
    final CommitSelectionBuilder scanner;

    protected abstract void scanChanges(@NotNull CommitEntryList entries);

    protected FileSystemScanTask(@NotNull ScanConfiguration options, @NotNull DataSource request) {
        this.request = request;
        this.scanner = new CommitSelectionBuilder(options);
    }

    public final Result execute(@NotNull RepositoryProvider context, @NotNull ProgressDisplay options, @NotNull ProgressMonitor progress, @NotNull DialogParent parent) {
        RepositorySession session = context.openSession(this.request.getRepository());

        try {
            this.prepare(session, options, progress);
            // The scan has finished by this point, but build and scanChanges run only when the
            // Result is applied, after finally has closed the session.
            return ignored -> this.scanChanges(this.scanner.build());
        } finally {
            session.close();
        }
    }

    private void prepare(@NotNull RepositorySession session, @NotNull ProgressDisplay options, @NotNull ProgressMonitor progress) {
        this.scanFileSystem(session, options, progress);
    }

    private void scanFileSystem(RepositorySession session, ProgressDisplay options, ProgressMonitor progress) {
        options.setText(Messages.translate("Scanning file system for modified files"));
        RootedRepository repository = this.request.getRepository();
        session.getStatusScanner().scan(new ModifiedFileListener(this, repository));
    }

    @Override
    public Result run(@NotNull Object context, @NotNull ProgressDisplay options, @NotNull ProgressMonitor progress, @NotNull DialogParent parent) {
        // The context must be a RepositoryProvider, or the cast throws ClassCastException.
        return execute((RepositoryProvider) context, options, progress, parent);
    }
}
