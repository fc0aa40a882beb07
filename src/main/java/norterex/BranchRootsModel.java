package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branches a log shows and the commits it is loaded from: the HEAD commit and, unless only
 * HEAD is shown, the commits of the refs.
 */
public final class BranchRootsModel {

    @NotNull
    private final ViewSettings settings;
    private final boolean onlyHead;
    @NotNull
    private final NodeSettings filters;
    @NotNull
    private final GitFlowSettings gitFlowSettings;
    @NotNull
    private Set roots = Collections.emptySet();
    @Nullable
    private ActionItem branch;

    public BranchRootsModel(@NotNull ViewSettings settings, boolean onlyHead, @NotNull NodeSettings filters, @NotNull GitFlowSettings gitFlowSettings) {
        this.settings = settings;
        this.onlyHead = onlyHead;
        this.filters = filters;
        this.gitFlowSettings = gitFlowSettings;
    }

    /** The branches of the loaded log and their commits. */
    @NotNull
    public CommitGraph buildGraph(@NotNull DiffContext context) {
        final CommitGraph graph = new CommitGraph();
        final RefTable refs = context.getRefs();
        for (String name : refs.getNames()) {
            final CommitId commit = refs.get(name);
            if (commit != null) {
                graph.addCommit(new NamedRef(name), commit, null, null);
            }
        }
        return graph;
    }

    /** Takes the roots of the loaded log; the branch, if any, is the one the log was opened for. */
    public void initialize(@NotNull DiffContext context, @Nullable Object queue, @Nullable ActionItem branch) {
        this.branch = branch;
        this.roots = collectRoots(context);
    }

    /** The root commits found by the last initialize. */
    @NotNull
    public Set getRoots() {
        return roots;
    }

    /** The branch the log was opened for, null for the whole repository. */
    @Nullable
    public ActionItem getBranch() {
        return branch;
    }

    /** The roots of the loaded log as they are now. */
    @NotNull
    public LogLoadResult loadRoots(@NotNull DiffContext context) {
        roots = collectRoots(context);
        return new LogLoadResult(roots, 0);
    }

    @NotNull
    private Set collectRoots(@NotNull DiffContext context) {
        final Set result = new LinkedHashSet();
        final CommitId head = context.getHeadCommit();
        if (head != null) {
            result.add(head);
        }
        if (!onlyHead) {
            final RefTable refs = context.getRefs();
            for (String name : refs.getNames()) {
                final CommitId commit = refs.get(name);
                if (commit != null) {
                    result.add(commit);
                }
            }
        }
        return Collections.unmodifiableSet(result);
    }

    /**
     * A ref of the log by its name.
     */
    private static final class NamedRef implements ActionItem {

        @NotNull
        private final String name;

        NamedRef(@NotNull String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof NamedRef && name.equals(((NamedRef) other).name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }
    }
}
