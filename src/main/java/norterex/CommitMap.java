package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A snapshot of the commits of a repository with one value each, used to tell whether a loaded
 * log is still up to date.
 */
public final class CommitMap {
    @NotNull
    private final Map<CommitId, EntryValue> entries = new LinkedHashMap<>();

    public void put(@NotNull CommitId id, @NotNull EntryValue value) {
        entries.put(id, value);
    }

    @Nullable
    public EntryValue get(@NotNull CommitId id) {
        return entries.get(id);
    }

    @NotNull
    public Set<CommitId> keys() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CommitMap && entries.equals(((CommitMap) obj).entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }
}
