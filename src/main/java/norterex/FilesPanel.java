package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "files" pane of a Mercurial log window: the files a selected revision changed, loaded in the
 * background.
 */
public final class FilesPanel {

    /** Lists the changed files of a revision, as file entries of the files table. */
    public interface RevisionFiles {
        @NotNull
        List getFiles(@NotNull ClientConfig repository, @NotNull RevisionSelection revision, @NotNull RepoPath path) throws OperationFailedException;
    }

    @NotNull
    private final ClientConfig repository;
    @NotNull
    private final RevisionFiles files;
    @NotNull
    private final RepoSettings settings;
    @NotNull
    private final BackgroundContext executor;
    /** Created on the shell, moved into the pane when that is built. */
    @NotNull
    private final FileTable table;
    /** The revision shown or being loaded; a load for another one is dropped. */
    @Nullable
    private volatile RevisionSelection shown;
    private boolean disposed;

    /**
     * @param layout the stored layout of the files table
     * @param format how the table shows dates and sizes
     */
    public FilesPanel(@NotNull ClientConfig repository, @NotNull RevisionFiles files, @NotNull RepoSettings settings,
                      @NotNull BackgroundContext executor, @NotNull SettingsNode layout, @NotNull FormatSettings format, @NotNull Shell shell) {
        this.repository = repository;
        this.files = files;
        this.settings = settings;
        this.executor = executor;
        this.table = new FileTable(true, shell);
        // The rows are the RevisionFileRows of the revision; each shows its path.
        this.table.addColumn(new RelativeDirectoryColumn(), true, 500);
    }

    @NotNull
    public FocusablePane createPanel(@NotNull FocusGroupTracker tracker) {
        return new FocusablePane("files", "Files", tracker) {
            @NotNull
            @Override
            protected Control buildControl(@NotNull Composite parent) {
                if (table.getControl() == null) {
                    table.createTable();
                }
                table.getControl().setParent(parent);
                return table.getControl();
            }

            @Override
            protected Set<Control> getFocusableControls() {
                return table.getControl() != null ? Collections.singleton(table.getControl()) : Collections.emptySet();
            }
        };
    }

    /** The table of the files; its selection is the file the changes view shows. */
    @NotNull
    public FileTable getCurrentFile() {
        return table;
    }

    /** A double click shows the file's changes; a right click opens the menu of the files. */
    public void setActions(@NotNull LogActionRegistry actions) {
        final ActionBase showChanges = actions.getActionMap().getAction(CommandIds.showChanges);
        if (showChanges != null) {
            table.addDefaultAction(showChanges);
        }
        table.setRowActionHandler((MenuSource) actions.createToolbar());
    }

    /** Shows the files the revision changed below the path. */
    public void show(@NotNull RevisionSelection revision, @NotNull RepoPath path) {
        shown = revision;
        executor.execute(() -> {
            final List rows;
            try {
                rows = files.getFiles(repository, revision, path);
            }
            catch (OperationFailedException e) {
                UiThread.invokeLater(() -> ErrorReporter.report(e, settings.getDialogParent()));
                return;
            }
            UiThread.invokeLater(() -> {
                if (!disposed && shown == revision) {
                    table.setRows(rows);
                }
            });
        });
    }

    /** Shows no files. */
    public void clear() {
        shown = null;
        if (!disposed) {
            table.setRows(Collections.emptyList());
        }
    }

    public void dispose() {
        disposed = true;
        shown = null;
        if (table.getControl() != null && !table.getControl().isDisposed()) {
            table.getControl().dispose();
        }
    }
}
