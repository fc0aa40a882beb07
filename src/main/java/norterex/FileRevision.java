package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The built log graph of a repository or of one of its files: its nodes, from the newest on, the
 * root refs it was built from and the filter applied while building.
 */
public final class FileRevision extends GraphModel {
    private final List<LogCommit> nodes;
    private final Set<RefPattern> rootRefs;
    @Nullable
    private final AppliedLogFilter filter;
    private final GraphSource source;
    private final GroupSettings groupSettings;
    private final RowOptions rowOptions;
    private final LogProgress progress;
    private final Set<CommitId> commitIds;
    @Nullable
    private final Project project;
    private final TagGroupConfig tagGroups;
    private final BranchStatus branchStatus;
    @Nullable
    private final LogRenameInfo renameInfo;
    /** Set by the search that filtered the graph, once it has run on it. */
    @Nullable
    private volatile LogSearchState searchState;

    /** Numbers the nodes in list order; run before the graph is created from them. */
    public static void prepareNodes(@NotNull List<LogCommit> nodes) {
        assignIndexes(nodes, true);
    }

    public FileRevision(@NotNull RootedRepository repository, @NotNull List<LogCommit> nodes, @NotNull Set<RefPattern> rootRefs,
                        boolean showAll, @Nullable AppliedLogFilter filter, boolean compact, @NotNull Set<NodeId> hiddenNodes,
                        @NotNull GraphSource source, @NotNull GroupSettings groupSettings, @NotNull RowOptions rowOptions,
                        @NotNull LogProgress progress, @NotNull Set<CommitId> commitIds, @Nullable Project project,
                        @NotNull TagGroupConfig tagGroups, @NotNull BranchStatus branchStatus, @Nullable LogRenameInfo renameInfo) {
        super(repository, hiddenNodes, showAll, compact, false, nodes.size());
        this.nodes = Collections.unmodifiableList(nodes);
        this.rootRefs = rootRefs;
        this.filter = filter;
        this.source = source;
        this.groupSettings = groupSettings;
        this.rowOptions = rowOptions;
        this.progress = progress;
        this.commitIds = commitIds;
        this.project = project;
        this.tagGroups = tagGroups;
        this.branchStatus = branchStatus;
        this.renameInfo = renameInfo;
        // The head node is the selected row.
        setRows(nodes, (Predicate<Object>) node -> ((LogCommit) node).isHead());
    }

    @NotNull
    public List<LogCommit> getNodes() {
        return nodes;
    }

    @NotNull
    public Set<RefPattern> getRootRefs() {
        return rootRefs;
    }

    /** Whether one of the root ref patterns matches the ref. */
    public boolean containsRef(@NotNull GitRef ref) {
        for (RefPattern pattern : rootRefs) {
            if (pattern.matcher(ref.getFullName()).matches()) {
                return true;
            }
        }
        return false;
    }

    /** The refs of the graph source that one of the root ref patterns matches. */
    @NotNull
    public Set<GitRef> getRefNames() {
        final Set<GitRef> names = new HashSet<>();
        for (GitRef ref : source.getParents().keySet()) {
            if (containsRef(ref)) {
                names.add(ref);
            }
        }
        return names;
    }

    public boolean isFilterActive() {
        return filter != null;
    }

    @Nullable
    public AppliedLogFilter getFilterState() {
        return getFilter();
    }

    @Nullable
    public AppliedLogFilter getFilter() {
        return filter;
    }

    @NotNull
    public BranchStatus getBranchStatus() {
        return branchStatus;
    }

    /**
     * The configuration (remotes, branches) of the repository the graph was built for; none is
     * known for a repository that is not a repository node.
     */
    /**
     * What the log of a file found about renames of the file; null for other logs.
     */
    @Nullable
    public LogRenameInfo getRenameInfo() {
        return renameInfo;
    }

    /**
     * The search that filtered the graph's commits; null while no search ran on it.
     */
    @Nullable
    public LogSearchState getSelectionState() {
        return searchState;
    }

    public void setSelectionState(@Nullable LogSearchState searchState) {
        this.searchState = searchState;
    }

    @NotNull
    public RepositoryConfig getRepositoryConfig() {
        final RootedRepository repository = getRepository();
        return repository instanceof FileNode ? ((FileNode) repository).getRepositoryConfig() : RepositoryConfig.empty();
    }
}
