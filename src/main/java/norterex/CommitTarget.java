package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a ref points at: either an object id or, for a symbolic ref, the name of another ref.
 */
public final class CommitTarget {

    /**
     * HEAD as a symbolic target.
     */
    public static final CommitTarget DEFAULT = new CommitTarget(RefName.HEAD);

    @Nullable
    private final GitObjectId id;
    @Nullable
    private final RefName ref;

    public CommitTarget(@NotNull GitObjectId id) {
        this.id = id;
        this.ref = null;
    }

    public CommitTarget(@NotNull RefName ref) {
        this.id = null;
        this.ref = ref;
    }

    // ---- symbolic targets -------------------------------------------------------------------

    public boolean isSymbolic() {
        return ref != null;
    }

    public boolean isSymbolicRef() {
        return isSymbolic();
    }

    /**
     * The ref a symbolic target points at, null for an id.
     */
    @Nullable
    public RefName getTarget() {
        return ref;
    }

    @Nullable
    public RefName getTargetRef() {
        return ref;
    }

    @Nullable
    public RefName getSymbolicRef() {
        return ref;
    }

    @Nullable
    public RefName getRef() {
        return ref;
    }

    /**
     * The ref a symbolic target points at, as a branch of the repository; null for an id.
     */
    @Nullable
    public Branch getBranch() {
        return ref != null ? Branch.ref(ref.getName()) : null;
    }

    // ---- id targets -------------------------------------------------------------------------

    public boolean isId() {
        return id != null;
    }

    public boolean isCommit() {
        return isId();
    }

    public boolean hasCommit() {
        return isId();
    }

    public boolean hasCommitId() {
        return isId();
    }

    /**
     * Whether the target is an object that can be peeled to a commit, not a name.
     */
    public boolean isPeelable() {
        return isId();
    }

    /**
     * Whether the target names anything that resolves to a commit: an id or a ref.
     */
    public boolean isResolvable() {
        return id != null || ref != null;
    }

    /**
     * The object id of an id target, null for a symbolic one.
     */
    @Nullable
    public GitObjectId getTargetId() {
        return id;
    }

    @Nullable
    public GitObjectId getCommitId() {
        return id;
    }

    @Nullable
    public GitObjectId getCommit() {
        return id;
    }

    @Nullable
    public GitObjectId getObjectRef() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommitTarget)) {
            return false;
        }
        final CommitTarget other = (CommitTarget) obj;
        return Objects.equals(id, other.id) && Objects.equals(ref, other.ref);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, ref);
    }

    @Override
    public String toString() {
        return ref != null ? "ref: " + ref.getName() : String.valueOf(id);
    }
}
