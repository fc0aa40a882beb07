package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the commits of a repository view that are reachable from the start commits but not
 * from the end commits, as in "start ^end".
 */
final class CommitRangeCollector {

    @NotNull
    private final CommitGraphView view;
    private final Set<CommitId> starts = new LinkedHashSet<>();
    private final Set<CommitId> ends = new LinkedHashSet<>();

    CommitRangeCollector(@NotNull CommitGraphView view) {
        this.view = view;
    }

    void addStart(@NotNull CommitId commit) {
        starts.add(commit);
    }

    void addEnd(@NotNull CommitId commit) {
        ends.add(commit);
    }

    /**
     * Adds the commits of the range to the result, in the order the view visits them.
     *
     * @param filter  only commits it accepts are added; null adds all
     * @param monitor stops the walk when cancelled; null walks to the end
     * @param includeEnds whether the end commits themselves are added too
     */
    void collect(@NotNull List<CommitId> result, @Nullable Predicate<CommitId> filter, @Nullable ProgressMonitor monitor,
                 boolean includeEnds) {
        final Set<CommitId> excluded = ends.isEmpty() ? new HashSet<>() : reachable(ends, monitor);
        if (includeEnds) {
            excluded.removeAll(ends);
        }
        for (CommitId commit : reachable(starts, monitor)) {
            if (!excluded.contains(commit) && (filter == null || filter.test(commit))) {
                result.add(commit);
            }
        }
    }

    @NotNull
    private Set<CommitId> reachable(@NotNull Collection<CommitId> from, @Nullable ProgressMonitor monitor) {
        final Set<CommitId> commits = new LinkedHashSet<>();
        if (from.isEmpty()) {
            return commits;
        }
        view.scan(new ArrayList<>(from), (node, pending) -> {
            view.forEachCommit(node, commits::add);
            return monitor == null || !monitor.isCancelled();
        });
        return commits;
    }
}
