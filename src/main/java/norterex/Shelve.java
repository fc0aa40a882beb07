package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A shelved change set of a Mercurial repository.
 */
public final class Shelve {

    @NotNull
    private final String name;
    private final long time;

    /**
     * @param time when the shelf was last modified, in milliseconds since the epoch
     */
    public Shelve(@NotNull String name, long time) {
        this.name = name;
        this.time = time;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return name;
    }
}
