package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Shows the files of the file list, e.g. as a tree.
 */
public interface FilesViewer {

    /** Selects and reveals the file; null clears the selection. */
    void setSelectedFile(@Nullable FileItem item);

    void expandAll();

    /** The action a double-click runs, null if none. */
    @Nullable
    ActionBase getDefaultAction();
}
