package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The tables whose column state is stored, one entry of a settings list per table id. get gives
 * the key under which the table's columns are stored.
 */
public final class ColumnList implements Strings {
    @NotNull
    private final String name;
    @NotNull
    private final NodeList entries;

    private ColumnList(@NotNull String name, @NotNull NodeList entries) {
        this.name = name;
        this.entries = entries;
    }

    /** The list stored under the name in the settings node. */
    @NotNull
    public static ColumnList load(@NotNull String name, @NotNull Config root) {
        return new ColumnList(name, root.getOrCreateChildList(name));
    }

    /** Adds the table id unless it is listed already. */
    public void add(@NotNull String id) {
        entries.getOrAddChild("id", id);
    }

    @Override
    @NotNull
    public String get(@NotNull String key) {
        add(key);
        return name + "." + key;
    }
}
