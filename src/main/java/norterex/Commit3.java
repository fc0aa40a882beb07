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
 * Rows without a commit (the working tree) have a null commit id.
 */
public class Commit3 implements GraphRow, NodeRef, SelectedCommit {
    @Nullable
    private final CommitId commitId;
    @Nullable
    private final CommitInfo3 info;
    private final List<Commit3> parents = new ArrayList<>();
    private final List<Commit3> children = new ArrayList<>();
    private List<NodeRef> parentRefs = Collections.emptyList();
    private List<CommitRef4> refs = Collections.emptyList();
    private List<CommitPath> paths = Collections.emptyList();
    @Nullable
    private List fileChanges;
    @NotNull
    private final GraphCell cell;
    private int index = -1;
    private int position = -1;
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
    private RefName3 outgoing;
    @Nullable
    private PullRequestItem pullRequest;
    @Nullable
    private CommitLabel label;
    @Nullable
    private WorkingTreeState workingTreeState;
    @Nullable
    private LocalChangesRow localChangesRow;
    private boolean inBisectRange;

    public Commit3(@Nullable CommitId commitId, @Nullable CommitInfo3 info) {
        this.commitId = commitId;
        this.info = info;
        this.cell = new GraphCell(this, this);
    }

    /** The short text that names the row in messages: the short commit id, or the working tree. */
    @NotNull
    public static String toDisplayString(@NotNull Commit3 commit) {
        final CommitId id = commit.getCommitId();
        return id != null ? CommitIdFormat.shorten(id) : "Working Tree";
    }

    /** The changed paths of the row; a row always has at least one, its root path. */
    @NotNull
    public static List<CommitPath> getPaths(@NotNull Commit3 commit) {
        return commit.paths;
    }

    /** The refs shown on the row, none for a missing row. */
    @NotNull
    public static List<CommitRef4> refsOf(@Nullable Commit3 commit) {
        return commit != null ? commit.refs : Collections.emptyList();
    }

    /**
     * Links the row to the rows of its parents. Parents given as other node references than rows
     * are kept as references only.
     */
    public static void setParents(@NotNull Commit3 row, @NotNull List<NodeRef> parents) {
        for (Commit3 old : row.parents) {
            old.children.remove(row);
        }
        row.parents.clear();
        row.parentRefs = new ArrayList<>(parents);
        for (NodeRef parent : parents) {
            if (parent instanceof Commit3) {
                row.parents.add((Commit3) parent);
                ((Commit3) parent).children.add(row);
            }
        }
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
    public CommitInfo3 getInfo() {
        return info;
    }

    @Nullable
    public String getMessage() {
        return info != null ? info.getMessage() : null;
    }

    @Nullable
    public String getSubject() {
        return info != null ? info.getSubject() : null;
    }

    @Nullable
    public String getAuthor() {
        return info != null ? info.getAuthorName() : null;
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
    public List<Commit3> getParents() {
        return Collections.unmodifiableList(parents);
    }

    @NotNull
    public List<NodeRef> getParentRefs() {
        return Collections.unmodifiableList(parentRefs);
    }

    @NotNull
    public List<Commit3> getChildren() {
        return Collections.unmodifiableList(children);
    }

    @NotNull
    public List<CommitRef4> getRefs() {
        return refs;
    }

    public void setRefs(@NotNull List<CommitRef4> refs) {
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

    /** The topological index of the row's commit. */
    @Override
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The row of the node the commit is shown in. */
    @NotNull
    public NodeRef getRow() {
        return this;
    }

    /** The position of the row in the shown list. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @NotNull
    public GraphCell getCell() {
        return cell;
    }

    @NotNull
    public GraphCell getGraphCell() {
        return cell;
    }

    /** The cell that lays out the row, with the items (refs and dot) it draws. */
    @NotNull
    public GraphCell getLayout() {
        return cell;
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

    @Nullable
    public CommitId getBaseId() {
        return baseId;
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
    public RefName3 getOutgoing() {
        return outgoing;
    }

    public void setOutgoing(@Nullable RefName3 outgoing) {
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

    @Override
    public String toString() {
        return "[" + index + "] " + toDisplayString(this);
    }
}
