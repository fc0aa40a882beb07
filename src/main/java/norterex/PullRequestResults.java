package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The review comment threads of the pull requests of a repository, by commit and file. Each
 * thread is added as its root comment, with the replies as its children.
 */
public final class PullRequestResults {
    private final Map<CommitId, Map<RepoPath, List<ChildComment>>> threads = new LinkedHashMap<>();
    private final Map<Object, ChildComment> threadRoots = new LinkedHashMap<>();

    /**
     * Adds the root comment of a thread.
     *
     * @param thread the key of the thread (its id or name); a thread is added once
     */
    public void add(@NotNull CommitId commitId, @NotNull Object thread, @NotNull ChildComment root) {
        if (threadRoots.putIfAbsent(thread, root) != null) {
            return;
        }
        final RepoPath path = root.getFilePath();
        threads.computeIfAbsent(commitId, key -> new LinkedHashMap<>())
                .computeIfAbsent(path != null ? path : RepoPath.ROOT, key -> new ArrayList<>())
                .add(root);
    }

    @NotNull
    public Set<CommitId> getCommitIds() {
        return Collections.unmodifiableSet(threads.keySet());
    }

    @NotNull
    public Set<RepoPath> getPaths(@NotNull CommitId commitId) {
        final Map<RepoPath, List<ChildComment>> paths = threads.get(commitId);
        return paths != null ? Collections.unmodifiableSet(new LinkedHashSet<>(paths.keySet())) : Collections.emptySet();
    }

    /**
     * The thread roots on the file of the commit. Review comments belong to the new side of a
     * diff, so the old side (LEFT) has none.
     */
    @NotNull
    public List<ChildComment> getCommentsAt(@NotNull CommitId commitId, @Nullable RepoPath path, @NotNull DiffSide side) {
        if (side == DiffSide.LEFT) {
            return Collections.emptyList();
        }
        final Map<RepoPath, List<ChildComment>> paths = threads.get(commitId);
        if (paths == null) {
            return Collections.emptyList();
        }
        final List<ChildComment> comments = paths.get(path != null ? path : RepoPath.ROOT);
        return comments != null ? Collections.unmodifiableList(comments) : Collections.emptyList();
    }
}
