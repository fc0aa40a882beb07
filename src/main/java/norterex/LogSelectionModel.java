package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph log view of a Mercurial log window, with the window's row listeners and context menu.
 */
public final class LogSelectionModel extends GraphCommitLogView implements CommitSelector {
    private final List<Runnable> rowListeners = new CopyOnWriteArrayList<>();
    @Nullable
    private MenuProvider actions;

    public LogSelectionModel(boolean submodule, @NotNull HistoryContext.Options options, @NotNull CompactSettings settings, @NotNull DisplayRef colors) {
        super(submodule, options, settings, colors);
        // The graph's rows are drawn by a tree with no column painters, so the config has no columns.
        setSelectedCommitPresenter(new LogColumnsConfig("log", settings));
    }

    public void addRowListener(@NotNull Runnable listener) {
        rowListeners.add(listener);
        addRowSelectionListener(listener::run);
    }

    public void addContentListener(@NotNull LogContentListener listener) {
        addContentChangeListener(listener);
    }

    @NotNull
    public List getSelectedRows() {
        return getSelectedItems();
    }

    /** Selects the rows in the graph and reveals them. */
    public void setSelectedRows(@NotNull List rows) {
        selectNodes(rows, true);
    }

    /**
     * Tells the row listeners the selection the view starts with.
     */
    public void initialize() {
        for (Runnable listener : rowListeners) {
            listener.run();
        }
    }

    /**
     * The context menu of the graph rows; installed once the graph control exists.
     */
    public void setActions(@NotNull MenuProvider actions) {
        this.actions = actions;
        if (getView() != null) {
            installMenu();
        }
    }

    /**
     * The toggle that shows only the selected branches and tags.
     */
    @NotNull
    public ActionBase getSelectionRef() {
        return createShowSelectedBranchesAction();
    }

    public void attachMenu(@NotNull ActionMenuBuilder builder) {
        addColumnItems(builder);
    }

    /**
     * Creates the graph control in the parent; the filter decides, for a ref and the shown model,
     * whether the ref is a root ref.
     */
    @NotNull
    public Control bindFilter(@NotNull Composite parent, @NotNull Revealable revealable, @NotNull BiPredicate<Object, Object> filter) {
        final Control control = createView(parent, revealable, filter::test);
        if (actions != null) {
            installMenu();
        }
        return control;
    }

    private void installMenu() {
        final Control control = getControl();
        final Menu menu = new Menu(control);
        // Filled anew each time it opens, so the items follow the current selection.
        menu.addListener(SWT.Show, event -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            final MenuProvider provider = actions;
            if (provider != null) {
                provider.fill(menu);
            }
        });
        control.setMenu(menu);
    }
}
