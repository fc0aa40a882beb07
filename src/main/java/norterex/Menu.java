package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu as data: its title and its entries in order. An entry is an {@link Item}, a separator, a
 * submenu, a named section filled when the menu is shown, or an action that contributes items.
 */
public final class Menu {

    /**
     * The entry that stands for a separator.
     */
    public static final Object SEPARATOR = new Object() {
        @Override
        public String toString() {
            return "---";
        }
    };

    private final String title;
    private final List<Object> entries = new ArrayList<>();

    public Menu(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    /**
     * Adds an item for the action and registers the action with its label.
     */
    @NotNull
    public Item addItem(@NotNull Action action, @NotNull String label, @NotNull ActionRegistry actions) {
        actions.register(action, label);
        final Item item = new Item(action, label);
        entries.add(item);
        return item;
    }

    public void addSeparator() {
        entries.add(SEPARATOR);
    }

    public void addSubmenu(@NotNull Menu submenu) {
        entries.add(submenu);
    }

    /**
     * Adds a place that is filled by the section of that name when the menu is shown.
     */
    public void addSection(@NotNull String name) {
        entries.add(new Section(name));
    }

    /**
     * Hands the menu's items in their order to an action that contributes them, e.g. to a view's
     * context menu being built; a separator refreshes it.
     */
    public void addEntry(@NotNull BaseAction entry) {
        for (Object item : entries) {
            if (item == SEPARATOR) {
                entry.refresh();
            } else if (item instanceof Item) {
                entry.onAction(((Item) item).getAction());
            }
        }
    }

    @NotNull
    public List<Object> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * Removes separators at the start and the end and those that follow another separator.
     */
    void trimSeparators() {
        final List<Object> trimmed = new ArrayList<>();
        for (Object entry : entries) {
            if (entry == SEPARATOR && (trimmed.isEmpty() || trimmed.get(trimmed.size() - 1) == SEPARATOR)) {
                continue;
            }
            trimmed.add(entry);
        }
        while (!trimmed.isEmpty() && trimmed.get(trimmed.size() - 1) == SEPARATOR) {
            trimmed.remove(trimmed.size() - 1);
        }
        entries.clear();
        entries.addAll(trimmed);
        for (Object entry : entries) {
            if (entry instanceof Menu) {
                ((Menu)entry).trimSeparators();
            }
        }
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * A menu item of an action.
     */
    public static final class Item {
        private final Action action;
        private final String label;
        @Nullable
        private Image icon;
        @Nullable
        private String title;
        @Nullable
        private String description;

        private Item(@NotNull Action action, @NotNull String label) {
            this.action = action;
            this.label = label;
        }

        @NotNull
        public Action getAction() {
            return action;
        }

        @NotNull
        public String getLabel() {
            return label;
        }

        @Nullable
        public Image getIcon() {
            return icon;
        }

        /**
         * The short title shown e.g. on a toolbar button.
         */
        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getDescription() {
            return description;
        }

        /**
         * Gives the item an icon with the title and description a toolbar button shows.
         */
        @NotNull
        public Item withIcon(@Nullable Image icon, @NotNull String title, @NotNull String description) {
            this.icon = icon;
            this.title = title;
            this.description = description;
            return this;
        }

        /**
         * Gives the item an icon with a tooltip.
         */
        @NotNull
        public Item withTooltip(@Nullable Image icon, @NotNull String tooltip) {
            this.icon = icon;
            this.description = tooltip;
            return this;
        }
    }

    /**
     * A named place in a menu.
     */
    public static final class Section {
        private final String name;

        private Section(@NotNull String name) {
            this.name = name;
        }

        @NotNull
        public String getName() {
            return name;
        }
    }
}
