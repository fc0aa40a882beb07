package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects, for the commits of a log, the configured tag groups whose refs point at them. Refs are
 * released one by one; a pass hands out the groups collected so far, keyed by commit id.
 */
final class CxTracker {

    @NotNull
    private final Set<CommitId> commits;
    @NotNull
    private final TagGroupConfig config;
    @NotNull
    private final GroupingOptions options;
    private final Map<Object, List<RefPattern>> groups = new HashMap<>();

    private CxTracker(@NotNull Set<CommitId> commits, @NotNull TagGroupConfig config, @NotNull GroupingOptions options) {
        this.commits = commits;
        this.config = config;
        this.options = options;
    }

    /**
     * @param commits the commits of the log; refs pointing elsewhere are ignored
     */
    @NotNull
    static CxTracker create(@NotNull Set<CommitId> commits, @NotNull CommitGraph graph, @NotNull CommitReader reader,
                            @Nullable Object state, @NotNull TagGroupConfig config, @NotNull GroupingOptions options) {
        return new CxTracker(commits, config, options);
    }

    /**
     * Records the group of the ref, if it belongs to one, for the commit the ref points at. With
     * collapsed groups a commit keeps only its first group.
     */
    void release(@NotNull RefEntry ref, @Nullable CommitId commit) {
        if (commit == null || !commits.contains(commit)) {
            return;
        }
        final String name = ref.getName();
        if (name == null || !RefName.isValid(name)) {
            return;
        }
        final ControlPair match = config.findGroup(RefName.of(name));
        if (match == null) {
            return;
        }
        final RefPattern group = (RefPattern) match.first;
        final List<RefPattern> list = groups.computeIfAbsent(commit, key -> new ArrayList<>());
        if (list.contains(group) || (options.isCollapseGroups() && !list.isEmpty())) {
            return;
        }
        list.add(group);
    }

    /**
     * The groups collected since the last pass; the tracker starts collecting anew.
     */
    @NotNull
    CxCollection beginPass() {
        final Map<Object, List<RefPattern>> snapshot = new HashMap<>();
        for (final Map.Entry<Object, List<RefPattern>> entry : groups.entrySet()) {
            snapshot.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
        }
        groups.clear();
        return snapshot::get;
    }
}
