package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs of a repository by full name, with the commits they point to; filled when the refs are
 * loaded and kept between refreshes.
 */
public final class RefTable {
    private final Map<String, CommitId> refs = new HashMap<>();

    private RefTable() {
    }

    @NotNull
    public static RefTable create() {
        return new RefTable();
    }

    public synchronized void put(@NotNull String name, @NotNull CommitId commit) {
        refs.put(name, commit);
    }

    @Nullable
    public synchronized CommitId get(@NotNull String name) {
        return refs.get(name);
    }

    @NotNull
    public synchronized Set<String> getNames() {
        return Collections.unmodifiableSet(new HashSet<>(refs.keySet()));
    }
}
