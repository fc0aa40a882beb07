package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * A tool bar of a view, stored under its key in a settings section and filled with its defaults
 * while nothing is stored. The stored list names the commands by their ids, "|" a separator
 * between groups and "-" one within a group.
 */
public final class ToolBarConfig {
    private static final String GROUP_SEPARATOR = "|";
    private static final String SEPARATOR = "-";

    @NotNull
    private final String key;
    @NotNull
    private final String id;
    @NotNull
    private final SettingsNode parent;
    @NotNull
    private final Consumer<Toolbar> defaults;
    @NotNull
    private final Toolbar toolbar = new Toolbar();

    @NotNull
    public static ToolBarConfig create(@NotNull String key, @NotNull String id, @NotNull SettingsNode parent, @NotNull Consumer<Toolbar> defaults) {
        return new ToolBarConfig(key, id, parent, defaults);
    }

    private ToolBarConfig(@NotNull String key, @NotNull String id, @NotNull SettingsNode parent, @NotNull Consumer<Toolbar> defaults) {
        this.key = key;
        this.id = id;
        this.parent = parent;
        this.defaults = defaults;
        defaults.accept(toolbar);
        if (parent.getChildList(key) != null) {
            toolbar.clear();
            for (String item : PartWriter.readList(key, new ArrayList<>(), parent)) {
                if (GROUP_SEPARATOR.equals(item) || SEPARATOR.equals(item)) {
                    toolbar.addSeparator(GROUP_SEPARATOR.equals(item));
                } else {
                    toolbar.addCommand(Action.forId(item));
                }
            }
        }
    }

    /**
     * Gives the tool bar the commands and separators, as {@link Toolbar#getItems()} gives them,
     * and stores them.
     */
    public void setItems(@NotNull List<Object> items) {
        toolbar.setItems(items);
        final List<String> stored = new ArrayList<>();
        for (Object item : items) {
            stored.add(item instanceof Action ? ((Action) item).getId() : item == Toolbar.GROUP_SEPARATOR ? GROUP_SEPARATOR : SEPARATOR);
        }
        PartWriter.writeList(key, stored, parent);
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public Toolbar getToolbar() {
        return toolbar;
    }
}
