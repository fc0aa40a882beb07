package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection of the rows of a log graph, with the listeners that follow it.
 */
public final class LogSelectionModel {
    private final boolean submodule;
    private final List<Runnable> rowListeners = new CopyOnWriteArrayList<>();
    private final List<LogContentListener> contentListeners = new CopyOnWriteArrayList<>();
    @Nullable
    private Control control;
    @Nullable
    private MenuProvider actions;
    @NotNull
    private List selectedRows = java.util.Collections.emptyList();

    public LogSelectionModel(boolean submodule, Object... options) {
        this.submodule = submodule;
    }

    public boolean isSubmodule() {
        return submodule;
    }

    public void addRowListener(@NotNull Runnable listener) {
        rowListeners.add(listener);
    }

    public void addContentListener(@NotNull LogContentListener listener) {
        contentListeners.add(listener);
    }

    @NotNull
    public List getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(@NotNull List rows) {
        selectedRows = java.util.Collections.unmodifiableList(new java.util.ArrayList(rows));
        for (Runnable listener : rowListeners) {
            listener.run();
        }
    }

    public void initialize() {
        setSelectedRows(java.util.Collections.emptyList());
    }

    public void setActions(@NotNull MenuProvider actions) {
        this.actions = actions;
    }

    @Nullable
    public Control getControl() {
        return control;
    }

    public void setControl(@Nullable Control control) {
        this.control = control;
    }
}
