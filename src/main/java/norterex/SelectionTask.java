package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work on a set of selected items. By default the items are selected in the selection model;
 * subclasses act on them instead.
 */
class SelectionTask implements Runnable {

    @NotNull
    private final Set items;
    @Nullable
    private final SelectionModel selection;
    @Nullable
    protected final RepoView view;

    SelectionTask(@NotNull Collection items, @NotNull SelectionModel selection) {
        this.items = new LinkedHashSet(items);
        this.selection = selection;
        this.view = null;
    }

    SelectionTask(@NotNull Collection items, @NotNull RepoView view) {
        this.items = new LinkedHashSet(items);
        this.selection = null;
        this.view = view;
    }

    public final void start() {
        run();
    }

    @Override
    public void run() {
        onSetSelected(items);
    }

    /**
     * @return whether the selection was handled
     */
    protected boolean onSetSelected(@NotNull Set selection) {
        if (this.selection == null) {
            return false;
        }
        this.selection.setSelection(true, new ArrayList(selection));
        return true;
    }
}
