package norterex;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of the node cache: its id, its topological index (-1 for a commit that is missing in
 * the repository) and its parent nodes. The first two parents are kept in fields, further ones of
 * octopus merges in an array.
 */
public class CacheNode {

    @NotNull
    private final ShaObjectId id;
    private final int topoIndex;
    private final boolean missing;
    @Nullable
    private CacheNode parent1;
    @Nullable
    private CacheNode parent2;
    @Nullable
    private CacheNode[] moreParents;

    protected CacheNode(@NotNull ShaObjectId id, int topoIndex, boolean missing) {
        this.id = id;
        this.topoIndex = topoIndex;
        this.missing = missing;
    }

    @NotNull
    public static CacheNode create(@NotNull ShaObjectId id, int topoIndex, boolean missing) {
        return new CacheNode(id, topoIndex, missing);
    }

    /** Sets the node's parents from the array, in order. */
    public static void setParents(@NotNull CacheNode node, @NotNull CacheNode[] parents) {
        node.setParents(parents.length > 0 ? parents[0] : null, parents.length > 1 ? parents[1] : null,
                        parents.length > 2 ? Arrays.copyOfRange(parents, 2, parents.length) : null);
    }

    /** Whether both nodes have the same id, index, state and the identical parents. */
    public static boolean isSame(@NotNull CacheNode a, @NotNull CacheNode b) {
        return a.id.equals(b.id) && a.topoIndex == b.topoIndex && a.missing == b.missing
               && a.parent1 == b.parent1 && a.parent2 == b.parent2 && Arrays.equals(a.moreParents, b.moreParents);
    }

    /** Whether both nodes have the same id, index and state, and parents of the same ids. */
    public static boolean isEquivalent(@NotNull CacheNode a, @NotNull CacheNode b) {
        if (!a.id.equals(b.id) || a.topoIndex != b.topoIndex || a.missing != b.missing) {
            return false;
        }
        final CacheNode[] parentsA = getParents(a);
        final CacheNode[] parentsB = getParents(b);
        if (parentsA.length != parentsB.length) {
            return false;
        }
        for (int i = 0; i < parentsA.length; i++) {
            if (!parentsA[i].id.equals(parentsB[i].id)) {
                return false;
            }
        }
        return true;
    }

    /** The node's parents, in order. */
    @NotNull
    public static CacheNode[] getParents(@NotNull CacheNode node) {
        final CacheNode[] parents = new CacheNode[node.getParentCount()];
        copyParents(node, parents);
        return parents;
    }

    /** Copies the node's parents into the buffer, which must be large enough; gives their number. */
    public static int copyParents(@NotNull CacheNode node, @NotNull CacheNode[] buffer) {
        final int count = node.getParentCount();
        for (int i = 0; i < count; i++) {
            buffer[i] = i == 0 ? node.parent1 : i == 1 ? node.parent2 : Objects.requireNonNull(node.moreParents)[i - 2];
        }
        return count;
    }

    public void setParents(@Nullable CacheNode parent1, @Nullable CacheNode parent2, @Nullable CacheNode[] moreParents) {
        this.parent1 = parent1;
        this.parent2 = parent2;
        this.moreParents = moreParents != null && moreParents.length > 0 ? moreParents : null;
    }

    @NotNull
    public ShaObjectId getId() {
        return id;
    }

    @NotNull
    public ShaObjectId getObjectId() {
        return id;
    }

    @NotNull
    public CommitId getCommitId() {
        return id;
    }

    public int getTopoIndex() {
        return topoIndex;
    }

    public int getIndex() {
        return topoIndex;
    }

    /** Whether the commit is missing in the repository, e.g. beyond a shallow boundary. */
    public boolean isMissing() {
        return missing;
    }

    /** Whether walks pass over the node: a missing commit has no content. */
    public boolean isSkipped() {
        return missing;
    }

    public int getParentCount() {
        if (parent1 == null) {
            return 0;
        }
        if (parent2 == null) {
            return 1;
        }
        return 2 + (moreParents != null ? moreParents.length : 0);
    }

    /** Gives each parent to the visitor, in order, until it returns false. */
    public boolean visitParents(@NotNull ParentVisitor visitor) {
        final int count = getParentCount();
        for (int i = 0; i < count; i++) {
            final CacheNode parent = i == 0 ? parent1 : i == 1 ? parent2 : Objects.requireNonNull(moreParents)[i - 2];
            if (!visitor.consume(Objects.requireNonNull(parent), i, count)) {
                return false;
            }
        }
        return true;
    }

    public boolean forEachParent(@NotNull ParentVisitor visitor) {
        return visitParents(visitor);
    }

    @Override
    public String toString() {
        return id.name() + "@" + topoIndex;
    }
}
