package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Searches items for the next match after the selected one and selects it; wraps around at the
 * end.
 */
public abstract class SearchAdapterBase<T> {

    /**
     * The action that runs the search.
     */
    @NotNull
    public ActionBase execute() {
        return new ActionBase("Find Next") {
            @Override
            protected void execute() {
                findNext();
            }
        };
    }

    /**
     * Selects the first matching item after the last selected one.
     *
     * @return whether one was found
     */
    public boolean findNext() {
        onStart();
        try {
            final List<T> items = new ArrayList<>((Collection<T>) getItems());
            final Collection<T> selected = (Collection<T>) getSelectedItems();
            int start = 0;
            for (int i = items.size() - 1; i >= 0; i--) {
                if (selected.contains(items.get(i))) {
                    start = i + 1;
                    break;
                }
            }
            for (int n = 0; n < items.size(); n++) {
                final T item = items.get((start + n) % items.size());
                if (isSelectable(item) && matches(item)) {
                    selectItem(item);
                    final Set<T> result = new LinkedHashSet<>();
                    result.add(item);
                    onSelectionChanged(result);
                    return true;
                }
            }
            return false;
        } finally {
            onEnd();
        }
    }

    protected abstract Collection getItems();

    protected abstract Collection getSelectedItems();

    protected abstract boolean matches(@NotNull T item);

    protected abstract boolean isSelectable(@NotNull T item);

    protected abstract void selectItem(@NotNull T item);

    protected abstract void onSelectionChanged(@NotNull Set result);

    protected abstract void onStart();

    protected abstract void onEnd();
}
