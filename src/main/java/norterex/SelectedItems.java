package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The items a view's selection context has selected, e.g. the branches of a branches view, each
 * with its kind and the node (repository or file) it stands for.
 */
public final class SelectedItems {

    /** Nothing selected. */
    public static final SelectedItems NONE = new SelectedItems(Collections.emptyList());

    @NotNull
    private final List<Item> items;

    public SelectedItems(@NotNull List<Item> items) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    @NotNull
    public List<Item> getItems() {
        return items;
    }

    /**
     * The selected item when exactly one is selected, otherwise null.
     */
    @Nullable
    public Item getSingleItem() {
        return items.size() == 1 ? items.get(0) : null;
    }

    /**
     * Whether something is selected and every selected item is of one of the kinds.
     */
    public boolean matchesKinds(@NotNull Set<RefKind> kinds) {
        if (items.isEmpty()) {
            return false;
        }
        for (Item item : items) {
            if (!kinds.contains(item.getKind())) {
                return false;
            }
        }
        return true;
    }

    /**
     * One selected item: its kind and the node it stands for.
     */
    public static final class Item {
        @NotNull
        private final RefKind kind;
        @NotNull
        private final DataSource node;

        public Item(@NotNull RefKind kind, @NotNull DataSource node) {
            this.kind = kind;
            this.node = node;
        }

        @NotNull
        public RefKind getKind() {
            return kind;
        }

        /** The repository or file the item stands for. */
        @NotNull
        public DataSource getNode() {
            return node;
        }
    }
}
