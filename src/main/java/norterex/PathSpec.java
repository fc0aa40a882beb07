package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The paths of a repository to scan or refresh, each with its kind: how deep below the path to
 * look (see {@link ChangeKind}) or what changed there.
 */
public final class PathSpec {

    private final Map<RepoPath, ChangeKind> kinds = new LinkedHashMap<>();
    @Nullable
    private ScanMode scanMode;

    public PathSpec() {
    }

    @NotNull
    public static PathSpec of(@NotNull RepoPath path, @NotNull ChangeKind kind) {
        final PathSpec spec = new PathSpec();
        spec.put(path, kind);
        return spec;
    }

    /**
     * The whole tree below the path, scanned in the given mode.
     */
    @NotNull
    public static PathSpec of(@NotNull RepoPath path, @NotNull ScanMode mode) {
        final PathSpec spec = new PathSpec();
        spec.put(path, ChangeKind.RECURSIVE);
        spec.scanMode = mode;
        return spec;
    }

    /**
     * The spec of path changes; a plain repository path counts as a recursive change.
     */
    @NotNull
    public static PathSpec of(@NotNull Collection changes) {
        final PathSpec spec = new PathSpec();
        for (final Object change : changes) {
            if (change instanceof PathChange) {
                spec.add(((PathChange) change).getPath(), ((PathChange) change).getKind());
            } else {
                spec.add((RepoPath) change, ChangeKind.RECURSIVE);
            }
        }
        return spec;
    }

    /**
     * Each path with everything below it.
     */
    @NotNull
    public static PathSpec fromPaths(@NotNull Collection<RepoPath> paths) {
        final PathSpec spec = new PathSpec();
        for (final RepoPath path : paths) {
            spec.add(path, ChangeKind.RECURSIVE);
        }
        return spec;
    }

    /**
     * Whether some of the changes concern paths to scan, not only e.g. the index or refs.
     */
    public static boolean hasPaths(@NotNull Collection changes) {
        for (final Object change : changes) {
            if (!(change instanceof PathChange) || ChangeKind.isAtLeast(((PathChange) change).getKind(), ChangeKind.SELF)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the kind of the path, replacing what was there.
     */
    public void put(@NotNull RepoPath path, @NotNull ChangeKind kind) {
        kinds.put(path, kind);
    }

    /**
     * Adds the path; a path that is already there keeps the deeper of both kinds.
     */
    public void add(@NotNull RepoPath path, @NotNull ChangeKind kind) {
        final ChangeKind existing = kinds.get(path);
        if (existing == null || ChangeKind.isAtLeast(kind, existing) && !ChangeKind.isAtLeast(existing, kind)) {
            kinds.put(path, kind);
        }
    }

    /**
     * Limits the scan of a path that this spec covers to the given kind.
     */
    public void restrictTo(@NotNull RepoPath path, @NotNull ChangeKind kind) {
        if (covers(path)) {
            kinds.put(path, kind);
        }
    }

    /**
     * Whether the path itself is named or lies below a path whose kind reaches its files.
     */
    public boolean covers(@NotNull RepoPath path) {
        for (final Map.Entry<RepoPath, ChangeKind> entry : kinds.entrySet()) {
            final RepoPath specPath = entry.getKey();
            if (specPath.equals(path)) {
                return true;
            }
            if (specPath.isStrictPrefixOf(path)) {
                final ChangeKind kind = entry.getValue();
                if (ChangeKind.isAtLeast(kind, ChangeKind.RECURSIVE)
                    || ChangeKind.isAtLeast(kind, ChangeKind.FILES) && specPath.equals(path.getParent())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public ChangeKind kindOf(@NotNull RepoPath path) {
        return kinds.get(path);
    }

    @Nullable
    public ChangeKind modeOf(@NotNull RepoPath path) {
        return kindOf(path);
    }

    /**
     * The mode the whole scan runs in, or null for the usual full status.
     */
    @Nullable
    public ScanMode getScanMode() {
        return scanMode;
    }

    @NotNull
    public Set<RepoPath> getPaths() {
        return Collections.unmodifiableSet(kinds.keySet());
    }

    @NotNull
    public List<PathChange> getChanges() {
        final List<PathChange> result = new ArrayList<>();
        for (final Map.Entry<RepoPath, ChangeKind> entry : kinds.entrySet()) {
            result.add(new PathChange(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    @NotNull
    public List<PathChange> getRanges() {
        return getChanges();
    }

    public int size() {
        return kinds.size();
    }

    public boolean isEmpty() {
        return kinds.isEmpty();
    }

    @Override
    public String toString() {
        return kinds.toString();
    }
}
