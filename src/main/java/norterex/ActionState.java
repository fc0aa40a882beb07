package norterex;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state an action runs in: the status row it acts on, the view it was started from, the
 * items selected there, and whether it runs in a batch and may ask questions.
 */
public class ActionState {

    /** No selection, not in a batch, not interactive. */
    public static final ActionState off = new ActionState(null, null, Collections.emptyList(), false, false);

    @Nullable
    private final IndexStatusHolder filters;
    @Nullable
    private final DataSource source;
    @NotNull
    private final Collection selectedItems;
    private final boolean batch;
    private final boolean interactive;

    public ActionState(@Nullable IndexStatusHolder filters, @Nullable DataSource source, @NotNull Collection selectedItems,
                       boolean batch, boolean interactive) {
        this.filters = filters;
        this.source = source;
        this.selectedItems = Collections.unmodifiableCollection(selectedItems);
        this.batch = batch;
        this.interactive = interactive;
    }

    @Nullable
    public IndexStatusHolder getFilters() {
        return filters;
    }

    @Nullable
    public DataSource getSource() {
        return source;
    }

    @NotNull
    public Collection getSelectedItems() {
        return selectedItems;
    }

    public boolean isBatch() {
        return batch;
    }

    public boolean isInteractive() {
        return interactive;
    }
}
