/*
 * Supplies drag-and-drop for the file tables. It treats the "Name" and "Relative Path" columns as
 * drag handles and accepts a drag only when every element is a LogFile. It turns the dragged files
 * into native file system paths for SWT's FileTransfer, resolving each against its own repository.
 * It also serves as its own drag source.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

import com.miratra.common.io.PathUtils;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

final class FileTransferHandler
        implements TransferSource, TransferTarget {

    private static final JdkLogger log = Loggers.getLogger("norterex.log");

    public FileTransferHandler() {
    }

    @Override
    public boolean isNameColumn(Table table, int index) {
        String header = table.getColumn(index).getText();
        return header.equals("Name") || header.equals("Relative Path");
    }

    @Override
    @NotNull
    public DragContents createTransferData(List files, int flags) {
        // A single element that is not a LogFile makes the whole drag empty, not just that
        // element.
        for (Object obj : files)
            if (!(obj instanceof LogFile))
                return DragContents.EMPTY;

        return DragContents.of(files);
    }

    @Override
    public TransferTarget getDragSource() {
        return this;
    }

    @Override
    @NotNull
    public Transfer getTransfer() {
        return FileTransfer.getInstance();
    }

    @Override
    @NotNull
    public Object toFilePaths(@NotNull List files) {
        String[] paths = new String[files.size()];
        int i = 0;
        // The cast is unchecked; the list is expected to hold only LogFile rows, as
        // createTransferData requires.
        for (LogFile file : (List<LogFile>) files)
            try {
                // The index i advances only on success, so later paths move up over a failed one.
                // For example, if the second of three files fails, the array holds the first and
                // third paths in slots 0 and 1.
                paths[i] = PathUtils.toNativePath(file.getRepository().resolvePath(file.getPath()));
                i++;
            } catch (PathException ex) {
                // A failed file is logged and skipped, so the drag goes on with the remaining
                // files.
                log.error(ex.getMessage(), ex);
            }

        // Drop the slots of files whose path could not be resolved
        return i < paths.length ? Arrays.copyOf(paths, i) : paths;
    }
}
