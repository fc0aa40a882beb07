package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * A tool bar of a view, stored under its key in a settings section and filled with its defaults.
 */
public final class ToolBarConfig {
    @NotNull
    private final String key;
    @NotNull
    private final String id;
    @NotNull
    private final Config2 parent;
    @NotNull
    private final Consumer<Toolbar> defaults;
    @NotNull
    private final Toolbar toolbar = new Toolbar();

    @NotNull
    public static ToolBarConfig create(@NotNull String key, @NotNull String id, @NotNull Config2 parent, @NotNull Consumer<Toolbar> defaults) {
        return new ToolBarConfig(key, id, parent, defaults);
    }

    private ToolBarConfig(@NotNull String key, @NotNull String id, @NotNull Config2 parent, @NotNull Consumer<Toolbar> defaults) {
        this.key = key;
        this.id = id;
        this.parent = parent;
        this.defaults = defaults;
        defaults.accept(toolbar);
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
