package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A set of repository paths. Paths are compared after the mapper has mapped them, e.g. to lower
 * case for case-insensitive file systems. A path added with scope ALL also covers everything below
 * it.
 */
public final class PathSet implements Iterable<RepoPath> {
    @NotNull
    private final PathMapper mapper;
    /** Mapped path to the path as added, in the order added. */
    private final Map<RepoPath, RepoPath> paths = new LinkedHashMap<>();
    /** Mapped paths whose whole subtree belongs to the set. */
    private final Map<RepoPath, PathScope> scopes = new LinkedHashMap<>();

    public PathSet() {
        this(PathMapper.IDENTITY);
    }

    public PathSet(@NotNull PathMapper mapper) {
        this.mapper = mapper;
    }

    @NotNull
    public static PathSet of(@NotNull RepoPath path, @NotNull PathScope scope) {
        final PathSet set = new PathSet();
        set.add(path, scope);
        return set;
    }

    public void add(@NotNull RepoPath path) {
        paths.put(mapper.map(path), path);
    }

    public void add(@NotNull RepoPath path, @NotNull PathScope scope) {
        final RepoPath mapped = mapper.map(path);
        paths.put(mapped, path);
        scopes.put(mapped, scope);
    }

    /**
     * Whether the path was added, or lies below a path added with scope ALL.
     */
    public boolean contains(@NotNull RepoPath path) {
        final RepoPath mapped = mapper.map(path);
        if (paths.containsKey(mapped)) {
            return true;
        }
        for (Map.Entry<RepoPath, PathScope> entry : scopes.entrySet()) {
            if (entry.getValue() == PathScope.ALL && entry.getKey().isPrefixOf(mapped)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The paths as added, in the order added.
     */
    @NotNull
    public List<RepoPath> getFiles() {
        return new ArrayList<>(paths.values());
    }

    @NotNull
    public List<RepoPath> getItems() {
        return getFiles();
    }

    /**
     * Whether both sets hold the same paths, compared after mapping, whatever order they were
     * added in.
     */
    public boolean isSameAs(@NotNull PathSet other) {
        return paths.keySet().equals(other.paths.keySet());
    }

    @NotNull
    @Override
    public Iterator<RepoPath> iterator() {
        return getFiles().iterator();
    }
}
