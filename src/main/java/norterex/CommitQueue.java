package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The work of a history rewrite, on top of the rebase state: the stack of commits still to visit,
 * the visited commits, the replacement of each rewritten commit, the new parents of rewritten root
 * commits and the target HEAD is set to at the end (the state's head). A checkpoint saves the
 * state. Ids may be given as {@link CommitId} or {@link GitObjectId}.
 */
public class CommitQueue extends MemoryRebaseState implements CommitMapper {
    private final boolean selectionOnly;
    private final Map<GitObjectId, GitObjectId> rootParents = new HashMap<>();
    private boolean locked;
    private boolean conflicts;

    /**
     * @param selectionOnly whether only the commit on top of the stack is rewritten, instead of
     *                      everything reachable from HEAD
     */
    public CommitQueue(boolean selectionOnly) {
        this.selectionOnly = selectionOnly;
    }

    public boolean isSelectionOnly() {
        return selectionOnly;
    }

    /**
     * Remembers the target HEAD is set to when the rewrite ends.
     */
    public void load(@NotNull CommitTarget target) {
        setHead(target);
    }

    /**
     * The remembered target, which is forgotten by this call; null when there is none.
     */
    @Nullable
    public CommitTarget pollTarget() {
        final CommitTarget target = getHead();
        setHead(null);
        return target;
    }

    /**
     * Forgets the commits to visit and the visited ones; the target and the replacements, the
     * result of the walk (which commit replaced which), stay.
     */
    public void clear() {
        doneCommits.clear();
        todoCommits.clear();
        parentLinks.clear();
        rootParents.clear();
        conflicts = false;
        locked = false;
    }

    public boolean hasNext() {
        return hasTodo();
    }

    /**
     * The commit on top of the stack.
     */
    @NotNull
    public GitObjectId current() {
        return Assertions.notNull(peekTodo());
    }

    /**
     * Whether the commit is still to visit or was visited.
     */
    public boolean contains(@NotNull GitObjectId id) {
        return isDone(id) || todoCommits.contains(id);
    }

    public void add(@NotNull GitObjectId id) {
        pushTodo(id);
    }

    public void pushTodo(@NotNull CommitId id) {
        pushTodo(toRef(id));
    }

    /**
     * Takes the commit off the stack; it counts as visited from now on.
     */
    public void remove(@NotNull GitObjectId id) {
        markDone(id);
    }

    public void markDone(@NotNull CommitId id) {
        markDone(toRef(id));
    }

    /**
     * Records that the commit was replaced by the new one.
     */
    public void replace(@NotNull GitObjectId commit, @NotNull GitObjectId replacement) {
        final GitObjectId previous = getReplacement(commit);
        if (previous != null && !previous.equals(replacement)) {
            conflicts = true;
        }
        putReplacement(commit, replacement);
    }

    /**
     * Records that the local commit is replaced by the commit it was sent as.
     */
    public void addLink(@NotNull CommitId commit, @NotNull CommitId replacement) {
        replace(toRef(commit), toRef(replacement));
    }

    /**
     * Records that the root commit gets the given commit as its new parent.
     */
    public void addRoot(@NotNull CommitId root, @NotNull CommitId newParent) {
        final GitObjectId parent = toRef(newParent);
        final GitObjectId previous = rootParents.put(toRef(root), parent);
        if (previous != null && !previous.equals(parent)) {
            conflicts = true;
        }
    }

    /**
     * The new parent recorded for the root commit (by addRoot, or by the rebase plan as the
     * root's original), null when there is none.
     */
    @Nullable
    public GitObjectId findRewritten(@NotNull GitObjectId root) {
        final GitObjectId parent = rootParents.get(root);
        return parent != null ? parent : getOriginal(root);
    }

    @Nullable
    public GitObjectId getMapped(@Nullable GitObjectId commit) {
        return commit != null ? getReplacement(commit) : null;
    }

    @Nullable
    public CommitId getReplacement(@NotNull CommitId commit) {
        final GitObjectId replacement = getReplacement(toRef(commit));
        return replacement != null ? CommitId.fromNonNullId(replacement.getObjectId()) : null;
    }

    @Nullable
    @Override
    public GitObjectId peel(@NotNull GitObjectId commit) {
        return getMapped(commit);
    }

    /**
     * Whether both commits stand for the same commit once replacements are applied.
     */
    public boolean isSameCommit(@Nullable GitObjectId commit, @NotNull GitObjectId other) {
        return commit != null && resolve(commit).equals(resolve(other));
    }

    /**
     * Whether a commit was given two different replacements or root parents.
     */
    public boolean hasConflicts() {
        return conflicts;
    }

    /**
     * The commits still to visit and the replaced ones.
     */
    @NotNull
    public Set<GitObjectId> getIds() {
        final Set<GitObjectId> ids = new LinkedHashSet<>();
        for (Object id : todoCommits) {
            ids.add((GitObjectId) id);
        }
        for (Object id : replacements.keySet()) {
            ids.add((GitObjectId) id);
        }
        return ids;
    }

    /**
     * While locked, a commit is being replaced and checkpoints are skipped.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Saves the state, unless a replacement is in progress.
     */
    public void checkpoint() {
        if (!locked) {
            save();
        }
    }

    @NotNull
    private GitObjectId resolve(@NotNull GitObjectId id) {
        GitObjectId current = id;
        final Set<GitObjectId> seen = new HashSet<>();
        while (seen.add(current)) {
            final GitObjectId next = getReplacement(current);
            if (next == null) {
                break;
            }
            current = next;
        }
        return current;
    }

    @NotNull
    private static GitObjectId toRef(@NotNull CommitId id) {
        return GitObjectId.fromNonNullId(ShaUtils.toObjectId(id));
    }
}
