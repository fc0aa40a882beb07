package norterex;

import java.util.Arrays;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A log row that is filled while the graph is built: created for its id first, then initialized
 * with the commit data once the commit is walked, and marked complete when all data is there.
 */
public abstract class CommitBuilder extends LogCommit {

    @NotNull
    private CommitPathChange[] pathChanges = new CommitPathChange[0];
    private boolean root;
    private boolean boundary;
    @Nullable
    private Object groups;

    protected CommitBuilder(@NotNull CommitId id, boolean loaded, @Nullable CommitType type, boolean target, boolean current) {
        super(id, loaded, type, target, current);
    }

    protected CommitBuilder(@NotNull String name, @NotNull NameKind kind) {
        super(name, kind);
    }

    /**
     * A copy of the source's data; its parents, marks and links are copied as well when
     * withLinks is set.
     */
    protected CommitBuilder(@NotNull CommitBuilder source, boolean withLinks) {
        super(source);
        this.pathChanges = source.pathChanges;
        this.root = source.root;
        this.boundary = source.boundary;
        this.groups = source.groups;
        if (withLinks) {
            copyLinks(source, this, java.util.Collections.emptyMap());
        }
    }

    /**
     * A copy of any builder of this kind.
     */
    @NotNull
    public static CommitBuilder copy(@NotNull CommitBuilder node, boolean withLinks) {
        return node.copy(withLinks);
    }

    @NotNull
    protected abstract CommitBuilder copy(boolean withLinks);

    /**
     * Copies parents, marks and links from the source, replacing rows found in the map by their
     * copies.
     */
    public static void copyState(@NotNull CommitBuilder source, @NotNull CommitBuilder target, @NotNull Map map) {
        copyLinks(source, target, map);
    }

    /**
     * Sets the data of the walked commit.
     *
     * @param pathChanges how the commit touches the followed file, for the log of a file
     * @param root     whether the commit has no parents
     * @param message  the message shown instead of the commit's own, null to show its own
     * @param author   the author shown instead of the commit's own, null to show its own
     * @param status   the commit's state relative to the current branch
     * @param boundary whether the commit lies outside the walked range
     */
    public void init(@NotNull ObjectIdRef info, @NotNull CommitPathChange[] pathChanges, boolean root, @Nullable String message,
                     @Nullable String author, @NotNull BranchStatus status, boolean boundary) {
        setCommitInfo(info.get(), message, author);
        this.pathChanges = pathChanges;
        setPaths(Arrays.<CommitPath>asList(pathChanges));
        // The changes a selected row's file location carries (LogWindowSelectionModel).
        setFileChanges(Arrays.asList(pathChanges));
        this.root = root;
        setBranchStatus(status);
        this.boundary = boundary;
    }

    public void addParent(@NotNull CommitBuilder parent) {
        linkParent(parent);
    }

    @NotNull
    public CommitPathChange[] getPathChanges() {
        return Arrays.copyOf(pathChanges, pathChanges.length);
    }

    public boolean isRoot() {
        return root;
    }

    public boolean isBoundaryCommit() {
        return boundary;
    }

    /**
     * The key under which the commit groups of this row are computed: its id.
     */
    @Nullable
    public CommitId getGroupKey() {
        return getId();
    }

    public void setGroups(@Nullable Object groups) {
        this.groups = groups;
    }

    @Nullable
    public Object getGroups() {
        return groups;
    }
}
