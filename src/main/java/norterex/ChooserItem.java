package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection of a commit view as actions and menu entries see it: its value is the one
 * selected node, or null when none or several are selected.
 */
public final class ChooserItem {
    @NotNull
    private final SelectionModel view;

    public ChooserItem(@NotNull SelectionModel view) {
        this.view = view;
    }

    @NotNull
    public SelectionModel getView() {
        return view;
    }

    @Nullable
    public Object getValue() {
        final List selected = view.getSelectedNodes();
        return selected.size() == 1 ? selected.get(0) : null;
    }

    public boolean isDisposed() {
        return view.isDisposed();
    }
}
