package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit row of the log graph: the commit with its data, the rows of its parents and children,
 * the refs shown on it, its cell in the drawn graph and the states shown for it.
 * Rows without a commit (the working tree) have a null commit id. The rows are made by a
 * {@link CommitFactory} as {@link LogCommit}s.
 */
public abstract class LogGraphCommit extends GraphRowNode implements GraphRow, NodeRef, SelectedCommit {
    @Nullable
    private final CommitId commitId;
    @Nullable
    private GitCommitInfo info;
    @Nullable
    private String message;
    @Nullable
    private String author;
    private int colorIndex;
    private boolean subtreesTracked;
    private final List<LogGraphCommit> parents = new ArrayList<>();
    private final List<LogGraphCommit> children = new ArrayList<>();
    private List<NodeRef> parentRefs = Collections.emptyList();
    private List<CommitRowRef> refs = Collections.emptyList();
    private List<CommitPath> paths = Collections.emptyList();
    @Nullable
    private List fileChanges;
    private boolean hidden;
    private boolean current;
    private boolean completed;
    @Nullable
    private Object exclusion;
    @Nullable
    private Object revealMarker;
    @Nullable
    private CommitId baseId;
    @Nullable
    private BranchStatus branchStatus;
    @Nullable
    private StashData stash;
    @Nullable
    private GitRef outgoing;
    @Nullable
    private PullRequestItem pullRequest;
    @Nullable
    private CommitLabel label;
    @Nullable
    private WorkingTreeState workingTreeState;
    @Nullable
    private LocalChangesRow localChangesRow;
    private boolean inBisectRange;

    /**
     * @param leaf    whether the row stands for a name rather than for a walked commit
     * @param current whether the commit is the current (HEAD) commit
     */
    protected LogGraphCommit(@Nullable CommitId commitId, boolean leaf, boolean current) {
        super(commitId, leaf);
        this.commitId = commitId;
        this.current = current;
    }

    /**
     * A copy of the source's commit data and states, without its parents and children.
     */
    protected LogGraphCommit(@NotNull LogGraphCommit source) {
        this(source.commitId, source.isLeaf(), source.current);
        this.info = source.info;
        this.message = source.message;
        this.author = source.author;
        this.colorIndex = source.colorIndex;
        this.subtreesTracked = source.subtreesTracked;
        this.branchStatus = source.branchStatus;
        this.completed = source.completed;
        this.paths = source.paths;
        this.fileChanges = source.fileChanges;
        this.stash = source.stash;
    }

    /** The short text that names the row in messages: the short commit id, or the working tree. */
    @NotNull
    public static String toDisplayString(@NotNull LogGraphCommit commit) {
        final CommitId id = commit.getCommitId();
        return id != null ? CommitIdFormat.shorten(id) : "Working Tree";
    }

    /** The changed paths of the row; a row always has at least one, its root path. */
    @NotNull
    public static List<CommitPath> getPaths(@NotNull LogGraphCommit commit) {
        return commit.paths;
    }

    /** The refs shown on the row, none for a missing row. */
    @NotNull
    public static List<CommitRowRef> refsOf(@Nullable LogGraphCommit commit) {
        return commit != null ? commit.refs : Collections.emptyList();
    }

    /**
     * Links the row to the rows of its parents. Parents given as other node references than rows
     * are kept as references only.
     */
    public static void setParents(@NotNull LogGraphCommit row, @NotNull List<NodeRef> parents) {
        row.clearParentRows();
        row.parentRefs = new ArrayList<>(parents);
        for (NodeRef parent : parents) {
            if (parent instanceof LogGraphCommit) {
                row.addParentRow((LogGraphCommit) parent);
            }
        }
    }

    /**
     * Unlinks the row from the rows of its parents.
     */
    protected final void clearParentRows() {
        for (LogGraphCommit old : parents) {
            old.children.remove(this);
        }
        parents.clear();
    }

    /**
     * Adds the row of a parent, after the ones the row has; the row becomes a child of it.
     */
    protected final void addParentRow(@NotNull LogGraphCommit parent) {
        parents.add(parent);
        parent.children.add(this);
    }

    /**
     * Sets the data of the walked commit.
     *
     * @param colorIndex      the index of the color the row is drawn in
     * @param message         the message shown instead of the commit's own, null to show its own
     * @param author          the author shown instead of the commit's own, null to show its own
     * @param status          the commit's state towards the subtrees of the repository
     * @param subtreesTracked whether the repository tracks subtrees, so the status is shown
     */
    public void setInfo(@NotNull CommitInfoHolder info, int colorIndex, @Nullable String message, @Nullable String author,
                        @NotNull BranchStatus status, boolean subtreesTracked) {
        setCommitInfo(info.getInfo(), message, author);
        this.colorIndex = colorIndex;
        this.branchStatus = status;
        this.subtreesTracked = subtreesTracked;
    }

    /**
     * Sets the commit's data and the message and author shown instead of the commit's own (null
     * to show its own).
     */
    protected final void setCommitInfo(@Nullable GitCommitInfo info, @Nullable String message, @Nullable String author) {
        this.info = info;
        this.message = message;
        this.author = author;
    }

    @Nullable
    @Override
    public CommitId getRef() {
        return commitId;
    }

    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    @Nullable
    public CommitId getId() {
        return commitId;
    }

    @Nullable
    public CommitId getCommit() {
        return commitId;
    }

    /** The id shown for the row: the commit the row is based on if it has none of its own. */
    @Nullable
    public CommitId getDisplayId() {
        return commitId != null ? commitId : baseId;
    }

    @NotNull
    @Override
    public CommitId getKey() {
        return Assertions.notNull(commitId);
    }

    @Nullable
    public GitCommitInfo getInfo() {
        return info;
    }

    @Nullable
    public String getMessage() {
        if (message != null) {
            return message;
        }
        return info != null ? info.getMessage() : null;
    }

    @Nullable
    public String getSubject() {
        if (message != null) {
            final int end = message.indexOf('\n');
            return (end >= 0 ? message.substring(0, end) : message).trim();
        }
        return info != null ? info.getSubject() : null;
    }

    @Nullable
    public String getAuthor() {
        if (author != null) {
            return author;
        }
        return info != null ? info.getAuthorName() : null;
    }

    /** The index of the color the row is drawn in. */
    public int getColorIndex() {
        return colorIndex;
    }

    /** Whether the repository tracks subtrees, so the row's subtree status is shown. */
    public boolean isSubtreesTracked() {
        return subtreesTracked;
    }

    @Nullable
    public Date getDate() {
        return info != null ? info.getDate() : null;
    }

    /** The title of a row without a commit, e.g. the working tree; null for a commit row. */
    @Nullable
    public String getFallbackTitle() {
        return commitId == null ? toDisplayString(this) : null;
    }

    @Nullable
    public String getAuthorEmail() {
        return info != null ? info.getAuthorEmail() : null;
    }

    @Nullable
    public String getCommitter() {
        return info != null ? info.getCommitter().getName() : null;
    }

    @Nullable
    public String getCommitterEmail() {
        return info != null ? info.getCommitter().getEmail() : null;
    }

    @NotNull
    @Override
    public List<? extends LogGraphCommit> getParents() {
        return Collections.unmodifiableList(parents);
    }

    @NotNull
    public List<NodeRef> getParentRefs() {
        return Collections.unmodifiableList(parentRefs);
    }

    /**
     * The rows of the commits whose parent the commit is (not the tree children of the node, see
     * {@link #getChildren()}).
     */
    @NotNull
    public List<LogGraphCommit> getChildCommits() {
        return Collections.unmodifiableList(children);
    }

    @NotNull
    public List<CommitRowRef> getRefs() {
        return refs;
    }

    public void setRefs(@NotNull List<CommitRowRef> refs) {
        this.refs = new ArrayList<>(refs);
    }

    public void setPaths(@NotNull List<CommitPath> paths) {
        this.paths = new ArrayList<>(paths);
    }

    @Nullable
    public List getFileChanges() {
        return fileChanges;
    }

    public void setFileChanges(@Nullable List fileChanges) {
        this.fileChanges = fileChanges;
    }

    /** The topological index of the row's commit: its order in the graph, see {@link #getOrder()}. */
    @Override
    public int getIndex() {
        return getOrder();
    }

    /** The row of the node the commit is shown in. */
    @NotNull
    public NodeRef getRow() {
        return this;
    }

    /** The position of the row in the shown list. */
    public int getPosition() {
        return getRowIndex();
    }

    @NotNull
    public GraphCell getCell() {
        return getGraphCell();
    }

    /** The cell that lays out the row, with the items (refs and dot) it draws. */
    @NotNull
    public GraphCell getLayout() {
        return getGraphCell();
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    /** Why the row is excluded from the shown commits, null if it is not. */
    @Nullable
    public Object getExclusion() {
        return exclusion;
    }

    public void setExclusion(@Nullable Object exclusion) {
        this.exclusion = exclusion;
    }

    /** Set while the row is to be revealed (selected and scrolled to). */
    @Nullable
    public Object getRevealMarker() {
        return revealMarker;
    }

    public void setRevealMarker(@Nullable Object revealMarker) {
        this.revealMarker = revealMarker;
    }

    /** The commit the files of the row are taken from: its own, none for the working tree's row. */
    @Nullable
    public CommitId getBaseId() {
        return commitId;
    }

    public void setBaseId(@Nullable CommitId baseId) {
        this.baseId = baseId;
    }

    @Nullable
    public BranchStatus getBranchStatus() {
        return branchStatus;
    }

    public void setBranchStatus(@Nullable BranchStatus branchStatus) {
        this.branchStatus = branchStatus;
    }

    @Nullable
    public StashData getStash() {
        return stash;
    }

    public void setStash(@Nullable StashData stash) {
        this.stash = stash;
    }

    /** The stash commit the row resolves to; null for a row that is no stash. */
    @Nullable
    public CommitId getResolvedId() {
        return stash != null ? stash.getCommitId() : null;
    }

    /** Whether the row is excluded from the shown commits. */
    public boolean isIgnored() {
        return exclusion != null;
    }

    /** The upstream the commit still has to be pushed to, null if it is not outgoing. */
    @Nullable
    public GitRef getOutgoing() {
        return outgoing;
    }

    public void setOutgoing(@Nullable GitRef outgoing) {
        this.outgoing = outgoing;
    }

    @Nullable
    public PullRequestItem getPullRequest() {
        return pullRequest;
    }

    public void setPullRequest(@Nullable PullRequestItem pullRequest) {
        this.pullRequest = pullRequest;
    }

    /**
     * The label shown at the commit, e.g. the pull request whose branch points to it; null without.
     */
    @Nullable
    public CommitLabel getLabel() {
        return label;
    }

    public void setLabel(@Nullable CommitLabel label) {
        this.label = label;
    }

    @Nullable
    public WorkingTreeState getWorkingTreeState() {
        return workingTreeState;
    }

    public void setWorkingTreeState(@Nullable WorkingTreeState workingTreeState) {
        this.workingTreeState = workingTreeState;
    }

    /** The local changes the row stands for; null for a commit row. */
    @Nullable
    public LocalChangesRow getLocalChangesRow() {
        return localChangesRow;
    }

    public void setLocalChangesRow(@Nullable LocalChangesRow localChangesRow) {
        this.localChangesRow = localChangesRow;
    }

    /** Whether the row stands for no commit of its own, as the row of the working tree's local changes. */
    public boolean isVirtual() {
        return commitId == null || localChangesRow != null;
    }

    /** Whether the commit lies between the good and bad commits of the last bisect. */
    public boolean isInBisectRange() {
        return inBisectRange;
    }

    public void setInBisectRange(boolean inBisectRange) {
        this.inBisectRange = inBisectRange;
    }

    /** Marks the row as fully built; its links and states do not change afterwards. */
    public void complete() {
        completed = true;
    }

    public boolean isComplete() {
        return completed;
    }
}
