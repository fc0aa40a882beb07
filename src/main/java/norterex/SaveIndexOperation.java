/*
 * Path operation over one data source that writes editor content into the index, the working tree
 * file, or both, as chosen by two flags. The path is refreshed after each write. The outcome and a
 * summary/details message always reach IndexSaveTarget.onSaveFinished through syncExec in the
 * finally block, whether the work succeeds or throws.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SaveIndexOperation extends PathOperation {
    @NotNull
    private final DataSource workTree;
    private final boolean updateIndex;
    private final boolean saveWorkingTree;
    private final IndexSaveTarget saver;

    public SaveIndexOperation(@NotNull final DataSource input, final boolean updateIndex, final boolean saveWorkingTree, @NotNull final IndexSaveTarget saver) {
        super(Collections.singleton(input));
        this.workTree = input;
        this.updateIndex = updateIndex;
        this.saveWorkingTree = saveWorkingTree;
        this.saver = saver;
    }

    @Override
    @Nullable
    protected Result apply(final List files, final RepositoryClientEnvironment env, final Output output, final PathRefreshListener refreshListener, final ProgressDisplay commitOptions, final ProgressMonitor monitor) throws OperationFailedException {
        // Exactly one path is expected, matching the singleton set given to the superclass.
        Assertions.check(files.size() == 1);
        final BooleanFlag failed = new BooleanFlag();
        failed.set(true);
        // first holds the summary and second the details. The generic message stays if nothing
        // more specific is set.
        final AtomicReference<PushDecision> errorMessage = new AtomicReference<>(new PushDecision("Saving failed", null));

        final RepoPath repoPath = (RepoPath) files.get(0);
        try {
            if (updateIndex) {
                final IndexSerializer indexSerializer = saver.createState();

                // regarded as failed until the entry has been written
                failed.set(true);
                // The index-specific message is set before the write, so an exception from
                // writeIndexEntry reports it.
                errorMessage.set(new PushDecision("Saving file to Index failed.", null));

                IndexEntryWriter.writeIndexEntry(repoPath, indexSerializer, env, output.getMode());
                failed.set(false);

                refreshListener.refreshPath(repoPath, ChangeKind.MODIFIED, false);

                // The status refresh is queued asynchronously once the entry has been written.
                ResourceManager.asyncExec(saver::refreshStatus);
            }

            if (saveWorkingTree) {
                failed.set(true);
                try {
                    // An IOException while writing the working file is reported with its message
                    // as details and is then rethrown as OperationFailedException.
                    saver.saveToFile(DataSource.workingFileOf(workTree));
                } catch (IOException e) {
                    failed.set(true);
                    errorMessage.set(new PushDecision("Could not save the working tree state.", e.getMessage()));
                    throw new OperationFailedException("Could not save the working tree state.", e);
                }
                refreshListener.refreshPath(repoPath, ChangeKind.MODIFIED, false);
            }

            // Reached only when no exception occurred, so success is reported only then.
            failed.set(false);
        } finally {
            // Runs even when an OperationFailedException propagates, so the saver always learns
            // the outcome.
            ResourceManager.syncExec(() -> {
                PushDecision tuple = errorMessage.get();
                saver.onSaveFinished(failed.get(), (String) tuple.first, (String) tuple.second);
            });
        }

        return null;
    }

}
