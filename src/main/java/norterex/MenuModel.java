package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu as data: a title and its items in order; a null action marks a separator.
 */
public final class MenuModel {

    @Nullable
    private final String title;
    private final List<Item> items = new ArrayList<>();
    private final List<Runnable> refreshListeners = new ArrayList<>();

    public MenuModel() {
        this(null);
    }

    public MenuModel(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void addItem(@NotNull Action action, @NotNull String label) {
        items.add(new Item(action, label));
    }

    public void addSeparator() {
        // A separator at the top or right after another one adds nothing.
        if (!items.isEmpty() && !items.get(items.size() - 1).isSeparator()) {
            items.add(new Item(null, null));
        }
    }

    /**
     * The listener rebuilds the shown menu from this model, e.g. when key bindings changed.
     */
    public void addRefreshListener(@NotNull Runnable listener) {
        refreshListeners.add(listener);
    }

    public void refresh() {
        for (Runnable listener : new ArrayList<>(refreshListeners)) {
            listener.run();
        }
    }

    @NotNull
    public List<Item> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * One entry of a menu.
     */
    public static final class Item {
        @Nullable
        private final Action action;
        @Nullable
        private final String label;

        Item(@Nullable Action action, @Nullable String label) {
            this.action = action;
            this.label = label;
        }

        @Nullable
        public Action getAction() {
            return action;
        }

        @Nullable
        public String getLabel() {
            return label;
        }

        public boolean isSeparator() {
            return action == null;
        }
    }
}
