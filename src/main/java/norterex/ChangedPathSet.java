package norterex;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changed paths of one or more SVN revisions, by path.
 */
public class ChangedPathSet {
    private final Map<String, ChangedPath> paths = new TreeMap<>();
    private long lastRevision = -1;

    public void add(@NotNull ChangedPath change) {
        paths.put(change.getPath(), change);
        lastRevision = Math.max(lastRevision, change.getRevision());
    }

    @Nullable
    public ChangedPath get(@NotNull String path) {
        return paths.get(path);
    }

    @Nullable
    public ChangedPath find(@NotNull String path) {
        return get(path);
    }

    @Nullable
    public ChangedPath findPath(@NotNull String path) {
        return get(path);
    }

    @Nullable
    public ChangedPath getChangedPath(@NotNull String path) {
        return get(path);
    }

    @NotNull
    public Set<String> getPaths() {
        return paths.keySet();
    }

    public boolean isEmpty() {
        return paths.isEmpty();
    }

    /**
     * The newest revision among the changes, or -1 when there are none.
     */
    public long getLastRevision() {
        return lastRevision;
    }

    /**
     * Takes in the changes of the entry when none of its paths was already changed here, so the
     * two revisions can still be told apart per path; returns false and takes nothing otherwise.
     */
    public boolean isDistinguishable(@NotNull CommitEntry entry) {
        ChangedPathSet changes = entry.getOwner();
        for (String path : changes.getPaths()) {
            if (paths.containsKey(path)) {
                return false;
            }
        }
        for (String path : changes.getPaths()) {
            add(changes.get(path));
        }
        lastRevision = Math.max(lastRevision, entry.getTimestamp());
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (ChangedPath change : paths.values()) {
            sb.append(change).append('\n');
        }
        return sb.toString();
    }
}
