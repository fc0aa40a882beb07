/*
 * Asks the user to confirm deleting local files or a directory, then runs the deletion either
 * permanently or to the system trash. confirmDelete picks a trash-choice dialog or a plain
 * confirmation dialog depending on Trash.isTrashSupported(), and hands it one of four task
 * objects. The confirmed task calls runDelete with fixed recursive and trash flags, and runDelete
 * submits the command from the subclass's createDeleteTask to the OperationHost. The static
 * deleteItems does the removal on disk for repository paths, notifies the refresh listener for
 * each path and trashes the collected files in one final batch.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.miratra.q.io.DialogOptions;
import com.miratra.util.io.IoUtils;
import com.miratra.util.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileDeleteAction {
    /**
     * Receives the command built for each confirmed delete in runDelete.
     */
    private final OperationHost fileService;
    /**
     * Parent for every confirmation dialog opened by confirmDelete.
     */
    private final DialogParent parentWindow;

    /**
     * Builds the command that runDelete submits; the flags arrive unchanged from the dialog task
     * the user confirmed.
     */
    protected abstract Command createDeleteTask(Collection selectedItems, boolean recursive, boolean moveToTrash);

    /**
     * Cancellation is checked before each path and returns at once, so files already queued for
     * the trash stay in place. A thrown failure likewise leaves earlier paths deleted and queued
     * ones unmoved.
     */
    public static void deleteItems(List items, boolean recursive, boolean moveToTrash, RootedRepository gitExecutorHost, PathRefreshListener refreshListener, BackgroundContext repository4, ProgressDisplay progress, ProgressMonitor progressMonitor, JdkLogger logger) throws OperationFailedException {
        logger.info("Delete " + items + " from " + gitExecutorHost + " (moveToTrash=" + moveToTrash + ", recursively=" + recursive + ")");

        progressMonitor.setCancelEnabled(true);
        // Paths are processed in PathOrder.sorted order, not in the caller's order.
        final List sortedItems = PathOrder.sorted(items);
        List trashPaths = new ArrayList();

        for (RepoPath path : (Iterable<RepoPath>) new ProgressIterable(sortedItems, progress)) {
            if (progressMonitor.isCanceled()) {
                return;
            }
            Path fullPath = gitExecutorHost.resolve(path);
            if (Files.isDirectory(fullPath)) {
                if (recursive) {
                    progress.setText(Messages.toStatusText("Deleting directory " + PathUtils.toDisplayString(fullPath)));
                    // The refresh is requested before the directory is removed or trashed.
                    refreshListener.refreshPath(path, ChangeKind.RECURSIVE, false);
                    if (moveToTrash) {
                        // A recursive directory goes to the trash at once, with one call per
                        // directory, instead of joining the batch.
                        moveToTrash(new Path[]{fullPath}, repository4);
                        continue;
                    }
                    boolean deleted = IoUtils.deleteRecursively(fullPath, false, DeleteListeners.NONE, DeleteListeners.NONE);
                    if (!deleted) {
                        throw new OperationFailedException("Could not recursively delete '" + PathUtils.toDisplayString(fullPath) + "'.");
                    }
                    continue;
                }
                // directories are only moved to trash when deleting recursively
                if (moveToTrash) {
                    continue;
                }
            }
            // A non-recursive directory gets here only when not trashing, and is then handed to
            // PathUtils.delete like a file.
            if (moveToTrash) {
                progress.setText(Messages.toStatusText("Checking file " + PathUtils.toDisplayString(fullPath)));
                // Paths that no longer exist are not queued, but their refresh still happens
                // below.
                if (Files.exists(fullPath)) {
                    trashPaths.add(fullPath);
                }
            } else {
                progress.setText(Messages.toStatusText("Deleting file " + PathUtils.toDisplayString(fullPath)));
                boolean isDeleted = PathUtils.delete(fullPath);
                // A false result counts as failure only if the path still exists, so a file that
                // is already gone is accepted.
                if (!isDeleted && Files.exists(fullPath)) {
                    throw new OperationFailedException("Could not delete '" + PathUtils.toDisplayString(fullPath) + "'.");
                }
            }
            refreshListener.refreshPath(path, ChangeKind.FILE, false);
        }
        // Queued files are trashed in one call after the loop. For example, two files and one
        // recursive directory give one immediate call for the directory and one batch call here.
        if (trashPaths.size() > 0 ) {
            progress.setText(Messages.toStatusText("Moving files to trash"));
            moveToTrash((Path[]) trashPaths.toArray(new Path[0]), repository4);
        }
    }

    protected FileDeleteAction(@NotNull OperationHost fileService, @NotNull DialogParent parentWindow) {
        this.fileService = fileService;
        this.parentWindow = parentWindow;
    }

    /**
     * Exactly one branch is taken. A non-null collection opens the file dialogs; otherwise
     * itemDescriptor must be non-null, and its item is wrapped as a single DataSourceImpl for a
     * recursive directory delete.
     */
    public final void confirmDelete(@Nullable Collection dataSources, @Nullable ItemDescriptor itemDescriptor) {
        String titleTrash = DeleteTexts.getDeleteAction();
        if (dataSources != null) {
            // The dialog key prefix depends on the count: three files with trash support give
            // "sgDeleteFilesTrash", and one file without it gives "sgDeleteFileNoTrash".
            String deletePrefix = dataSources.size() >= 2 ? "sgDeleteFiles" : "sgDeleteFile";
            // With trash support the dialog lets the user choose trash or permanent delete, and
            // the task's matching callback runs.
            if (Trash.isTrashSupported()) {
                final String trashQuestion = DeleteTexts.describeDeletion(dataSources);
                final String trashWarning = DeleteTexts.getRecoveryWarning();
                final String trashCheckMessage = DeleteTexts.getTrashLabel();
                final String trashOkMessage = DeleteTexts.getDeleteButtonLabel();
                final TrashConfirmDialog trashDlg = new TrashConfirmDialog(deletePrefix + "Trash", titleTrash, trashQuestion, trashWarning, trashCheckMessage, trashOkMessage, true, true, this.parentWindow);
                trashDlg.open(new DeleteFilesTrashTask(this, dataSources));
            } else {
                // Without trash support only a plain confirmation is offered, and its task deletes
                // permanently.
                final String noTrashQuestion = DeleteTexts.describeDeletion(dataSources);
                final String noTrashWarning = DeleteTexts.getTrashSupportNote();
                final String noTrashOkMessage = DeleteTexts.getDeleteButtonLabel();
                final ConfirmDialog noTrashDlg = new ConfirmDialog(deletePrefix + "NoTrash", titleTrash, noTrashQuestion, noTrashWarning, noTrashOkMessage, true, this.parentWindow);
                noTrashDlg.setOptions(new DialogOptions(false, true, true), Buttons.DEFAULT);
                noTrashDlg.open(new DeleteFilesNoTrashTask(this, dataSources));
            }

        } else {
            final ItemDescriptor nonNullItemDescriptor = Assertions.notNull( itemDescriptor);

            final String trashQuestion = DeleteTexts.describeRecursiveDelete(Assertions.notNull( nonNullItemDescriptor.getName()));
            // The directory tasks pass recursive=true to runDelete.
            final List dataSourcesDir = Collections.singletonList(new DataSourceImpl(nonNullItemDescriptor.getItem(), nonNullItemDescriptor.getKey()));

            if (Trash.isTrashSupported()) {
                final String trashOkMessage = DeleteTexts.getDeleteButtonLabel();
                final String trashWarning = DeleteTexts.getRecoveryNote();
                final String trashCheckMessage = DeleteTexts.getTrashLabel();
                final TrashConfirmDialog trashDlg = new TrashConfirmDialog("sgDeleteDirTrash", titleTrash, trashQuestion, trashWarning, trashCheckMessage, trashOkMessage, true, true, this.parentWindow);
                trashDlg.open(new DeleteDirTrashTask(this, dataSourcesDir));
            } else {
                final String noTrashWarning = DeleteTexts.getTrashSupportNote();
                final String noTrashOkMessage = DeleteTexts.getDeleteButtonLabel();
                final ConfirmDialog noTrashDlg = new ConfirmDialog("sgDeleteDirNoTrash", titleTrash, trashQuestion, noTrashWarning, noTrashOkMessage, true, this.parentWindow);
                noTrashDlg.setOptions(new DialogOptions(false, true, true), Buttons.DEFAULT);
                noTrashDlg.open(new DeleteDirNoTrashTask(this, dataSourcesDir));
            }
        }
    }

    final void runDelete(Collection unversionedFiles, boolean recursive, boolean moveToTrash) {
        // The task name shows the trash or delete label that matches the flag.
        fileService.refreshModels(createDeleteTask(unversionedFiles, recursive, moveToTrash), new TaskName(DeleteTexts.getTrashOrDeleteLabel(moveToTrash)).withDetail(null));
    }

    /**
     * Converts the paths to File objects and passes them on. An IOException is rethrown as
     * OperationFailedException, naming the path when there is exactly one.
     */
    private static void moveToTrash(Path[] paths, BackgroundContext repository4) throws OperationFailedException {
        try {
            final File[] files = Arrays.stream(paths).map(path -> path.toFile()).toArray(i -> new File[i]);
            Trash.moveToTrash(files, repository4);
        } catch (IOException exception) {
            throw new OperationFailedException("Could not move " + (paths.length == 1 ? "'" + paths[0] + "'" : "files") + " to trash.", exception);
        }
    }

}
