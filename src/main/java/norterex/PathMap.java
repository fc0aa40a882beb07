package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Values by repository path; a case-insensitive map takes paths differing only in case as the
 * same key.
 */
public final class PathMap {
    @NotNull
    private final PathMapper mapper;
    private final Map<RepoPath, RepoPath> keys = new LinkedHashMap<>();
    private final Map<RepoPath, Object> values = new LinkedHashMap<>();

    public PathMap(boolean caseInsensitive) {
        this.mapper = caseInsensitive ? new ParentPathMapper() : PathMapper.IDENTITY;
    }

    /** Sets the value of the path; the path last put is the key that keys() gives. */
    public void put(@NotNull RepoPath path, @Nullable Object value) {
        final RepoPath mapped = mapper.map(path);
        keys.put(mapped, path);
        values.put(mapped, value);
    }

    @Nullable
    public Object get(@NotNull RepoPath path) {
        return values.get(mapper.map(path));
    }

    public boolean contains(@NotNull RepoPath path) {
        return values.containsKey(mapper.map(path));
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** The paths as they were put. */
    @NotNull
    public Set<RepoPath> keys() {
        return new LinkedHashSet<>(keys.values());
    }

    @NotNull
    public Collection<Object> values() {
        return new ArrayList<>(values.values());
    }
}
