package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changes pane of a repository tab: it hosts the table of changed files of the selected
 * repositories once the tab's file table is bound to it.
 */
public final class ChangesTab implements ChangeEventListener {

    @Nullable
    private Composite container;
    @Nullable
    private RepositoryTreeTable fileTable;
    @Nullable
    private Object contextMenu;

    public ChangesTab(@NotNull Object filter, @NotNull Object remoteRegistry, @NotNull Object viewSource, @NotNull RepositoryTableModel tableModel,
                      @NotNull Object notifier, @NotNull RepoLoader loader, @NotNull TaskQueue taskQueue, @NotNull RepoSettings repoSettings,
                      @NotNull Object settings, @NotNull Object executor, @NotNull DialogParent dialogParent) {
    }

    @NotNull
    public FocusablePane getPanel(@NotNull String id, @NotNull FocusGroupTracker tracker) {
        return new FocusablePane(id, id, tracker) {
            @NotNull
            @Override
            protected Control buildControl(@NotNull Composite parent) {
                container = new Composite(parent, SWT.NONE);
                container.setLayout(new FillLayout());
                return container;
            }

            @Override
            protected Set<Control> getFocusableControls() {
                return container != null ? Collections.singleton(container) : Collections.emptySet();
            }
        };
    }

    /**
     * Binds the file table whose changes the pane shows, with the columns to show.
     */
    public void bind(@NotNull RepositoryTreeTable fileTable, @NotNull RepoLoader loader, @NotNull Object contextDelegate, @NotNull StatusBarItems statusBar,
                     @NotNull CacheFactory2 columns) {
        this.fileTable = fileTable;
    }

    /** The text component preferences changed: the pane is drawn again with them. */
    @Override
    public void event(@NotNull Set changes) {
        if (container != null && !container.isDisposed()) {
            container.redraw();
        }
    }

    /**
     * The handler of the pane's context menu.
     */
    public void addContextMenu(@NotNull Object menuHandler) {
        this.contextMenu = menuHandler;
    }

    public void dispose() {
        fileTable = null;
        contextMenu = null;
        if (container != null && !container.isDisposed()) {
            container.dispose();
        }
        container = null;
    }
}
