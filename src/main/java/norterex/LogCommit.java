package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commit row of a log graph: its id (or, for a row made from a ref name, the name), its parents,
 * the rebase marks shown on it and its links to the rows a rebase moves it between. As a node of
 * the graph it goes through the same tree builders as the other log graph rows.
 */
public abstract class LogCommit extends LogGraphCommit {
    @Nullable
    private final String name;
    @Nullable
    private final NameKind nameKind;
    private final boolean loaded;
    @Nullable
    private final CommitType type;
    private final boolean target;
    private final List<RebaseMark> marks = new ArrayList<>();
    @Nullable
    private LogCommit upstream;
    @Nullable
    private LogCommit downstream;
    @Nullable
    private CommitStatus status;

    /**
     * @param loaded  whether the commit's data is available
     * @param target  whether the commit is one of the commits searched for
     * @param current whether the commit is the current (HEAD) commit
     */
    protected LogCommit(@NotNull CommitId id, boolean loaded, @Nullable CommitType type, boolean target, boolean current) {
        super(id, false, current);
        this.name = null;
        this.nameKind = null;
        this.loaded = loaded;
        this.type = type;
        this.target = target;
    }

    /**
     * Row for a ref name that is not resolved to a commit.
     */
    protected LogCommit(@NotNull String name, @NotNull NameKind nameKind) {
        super(null, true, false);
        this.name = name;
        this.nameKind = nameKind;
        this.loaded = false;
        this.type = null;
        this.target = false;
    }

    /**
     * A copy of the row without parents, marks and links; copyState fills those in.
     */
    protected LogCommit(@NotNull LogCommit source) {
        super(source);
        this.name = source.name;
        this.nameKind = source.nameKind;
        this.loaded = source.loaded;
        this.type = source.type;
        this.target = source.target;
    }

    /**
     * Makes the rows the parents of the commit, in the given order.
     */
    public static void attach(@NotNull LogCommit commit, @NotNull List<LogCommit> parents) {
        // Copied first, as the given list may be a view of the commit's own parents.
        final List<LogCommit> rows = new ArrayList<>(parents);
        commit.clearParentRows();
        for (LogCommit parent : rows) {
            commit.addParentRow(parent);
        }
    }

    /**
     * The ids of the rows, in order; rows made from a name are left out.
     */
    @NotNull
    public static List<CommitId> toCommitIds(@NotNull List commits) {
        List<CommitId> result = new ArrayList<>(commits.size());
        for (Object commit : commits) {
            CommitId id = ((LogCommit) commit).getId();
            if (id != null) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Copies parents, marks and links of the source to the target; rows found in the map are
     * replaced by their copies.
     */
    protected static void copyLinks(@NotNull LogCommit source, @NotNull LogCommit target, @NotNull Map map) {
        target.clearParentRows();
        for (LogCommit parent : source.getParents()) {
            target.addParentRow(mapped(parent, map));
        }
        target.marks.clear();
        target.marks.addAll(source.marks);
        target.upstream = source.upstream != null ? mapped(source.upstream, map) : null;
        target.downstream = source.downstream != null ? mapped(source.downstream, map) : null;
        target.setOrder(source.getOrder());
        target.status = source.status;
        target.setRefs(source.getRefs());
    }

    @NotNull
    private static LogCommit mapped(@NotNull LogCommit commit, @NotNull Map map) {
        Object copy = map.get(commit);
        return copy != null ? (LogCommit) copy : commit;
    }

    /**
     * The id this row stands for; for rows made from a name, null.
     */
    @Nullable
    public CommitId getTargetId() {
        return getId();
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public NameKind getNameKind() {
        return nameKind;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Nullable
    public CommitType getType() {
        return type;
    }

    public boolean isTarget() {
        return target;
    }

    /**
     * Whether the commit is the current (HEAD) commit.
     */
    public boolean isHead() {
        return isCurrent();
    }

    /**
     * Whether the commit's data was not walked, so its parents are unknown.
     */
    public boolean isBoundary() {
        return !loaded;
    }

    /**
     * Sets the position of the row in the graph (see {@link #getOrder()}); rows with a higher order
     * are shown first.
     */
    public void setOrder(long order) {
        setOrder((int) order);
    }

    /**
     * State of the commit relative to the current branch; null until assigned.
     */
    @Nullable
    public CommitStatus getStatus() {
        return status;
    }

    public void setStatus(@Nullable CommitStatus status) {
        this.status = status;
    }

    /**
     * The rows of the parents; every row is a log commit (there is no other kind of
     * {@link LogGraphCommit}), so are the parents.
     */
    @NotNull
    @Override
    public List<LogCommit> getParents() {
        return (List<LogCommit>) super.getParents();
    }

    public int getParentCount() {
        return getParents().size();
    }

    /**
     * Rows a rebase links the commit to in addition to its parents, or null when there are none.
     */
    @Nullable
    public List<LogCommit> getExtraParents() {
        return upstream != null ? Collections.singletonList(upstream) : null;
    }

    /**
     * A tree builder's child of the row (e.g. the nearest reported ancestor TopoFilter adds) is
     * the row of a parent.
     */
    @Override
    protected void addChild(@NotNull GraphRowNode node) {
        linkParent((LogCommit) node);
    }

    /**
     * Adds the parent unless it is one already.
     */
    public void linkParent(@NotNull LogCommit parent) {
        if (!getParents().contains(parent)) {
            addParentRow(parent);
        }
    }

    public void addMark(@NotNull RebaseMark mark) {
        marks.add(mark);
    }

    @NotNull
    public List<RebaseMark> getMarks() {
        return Collections.unmodifiableList(marks);
    }

    /**
     * The row the commit is rebased onto.
     */
    public void linkUpstream(@Nullable LogCommit upstream) {
        this.upstream = upstream;
    }

    @Nullable
    public LogCommit getUpstream() {
        return upstream;
    }

    /**
     * The row that follows the commit after the rebase.
     */
    public void linkDownstream(@Nullable LogCommit downstream) {
        this.downstream = downstream;
    }

    @Nullable
    public LogCommit getDownstream() {
        return downstream;
    }
}
