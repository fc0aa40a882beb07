package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directory tree of the file list: the repository's root node, the selected source and the
 * files to show; it draws itself again when these change.
 */
final class FileTreeView {
    @NotNull
    private final Labels owner;
    @NotNull
    private final WorkingTreeModelHolder models;
    @NotNull
    private final DirectoryProvider directories;
    @NotNull
    private final StatusCache statusCache;
    @NotNull
    private final Repository4 executor;
    @NotNull
    private final Control control;
    @Nullable
    private FileNode root;
    @Nullable
    private LogSourceKey selection;
    @NotNull
    private List files = Collections.emptyList();

    FileTreeView(@NotNull Labels owner, @NotNull WorkingTreeModelHolder models, @NotNull DirectoryProvider directories,
                 @NotNull StatusCache statusCache, @NotNull Repository4 executor, @NotNull Control control) {
        this.owner = owner;
        this.models = models;
        this.directories = directories;
        this.statusCache = statusCache;
        this.executor = executor;
        this.control = control;
    }

    /**
     * Shows the files of the selection below the root; a null root shows nothing.
     */
    void update(@Nullable FileNode root, @Nullable LogSourceKey selection, @NotNull List files) {
        this.root = root;
        this.selection = selection;
        this.files = new ArrayList(files);
        refresh();
    }

    /** Draws the tree again. */
    void refresh() {
        if (!control.isDisposed()) {
            control.redraw();
        }
    }

    @Nullable
    FileNode getRoot() {
        return root;
    }

    @Nullable
    LogSourceKey getSelection() {
        return selection;
    }

    @NotNull
    List getFiles() {
        return Collections.unmodifiableList(files);
    }
}
