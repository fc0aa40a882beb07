package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Part of a menu that is filled when the menu is shown: plain items, actions and sub-menus, in the
 * order they are added. An empty section shows a disabled placeholder item.
 */
public class MenuSection {
    public static final String EMPTY_LABEL = "(empty)";

    @NotNull
    private final String label;
    private final List<Object> items = new ArrayList<>();
    private boolean showsEmpty;

    public MenuSection() {
        this("");
    }

    public MenuSection(@NotNull String label) {
        this.label = label;
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    /**
     * Adds a plain item with the given text.
     */
    public void add(@NotNull String text) {
        items.add(text);
    }

    /**
     * Adds a sub-menu with the translated label and returns it.
     */
    @NotNull
    public MenuSection addLocalizedItem(@NotNull String label) {
        MenuSection child = new MenuSection(Messages.get(label));
        items.add(child);
        return child;
    }

    /**
     * Adds the item unless it is null.
     */
    public void addItemIfPresent(@Nullable Object item) {
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * Updates whether the placeholder is shown, after items were added.
     */
    public void refreshEmptyState() {
        showsEmpty = items.isEmpty();
    }

    public boolean showsEmpty() {
        return showsEmpty;
    }

    /**
     * Plain texts, actions and sub-menus.
     */
    @NotNull
    public List<Object> getItems() {
        return Collections.unmodifiableList(items);
    }
}
