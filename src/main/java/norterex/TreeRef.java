/*
 * Identifies a tree by commit id, by Git ref, or as the index, with value equality so instances
 * can serve as map keys.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeRef {

    /**
       * Instance of this class that points to the tree of the {@link GitRef#HEAD} reference.
       */
    public static final TreeRef HEAD = new TreeRef(null, GitRef.HEAD);

    /**
     * Instance of this class that points to the staging area ('index') tree.
     */
    public static final TreeRef INDEX = new TreeRef(null, null);
    
    /**
     * At most one field is set: HEAD has only the ref, ofCommit only the id, and INDEX neither.
     */
    private final CommitId commitId;
    private final GitRef commitRef;

    /**
     * Create a tree reference for a commit.
     *
     * @param commitId the commit id
     * @return the tree reference
     */
    public static TreeRef ofCommit(@NotNull CommitId commitId) {
        return new TreeRef(commitId, null);
    }

    private TreeRef(@Nullable CommitId commitId, @Nullable GitRef commitRef) {
        this.commitId = commitId;
        this.commitRef = commitRef;
    }

    @Override
    public String toString() {
        // INDEX is matched by identity here; the commit form prints as CgTreeRef[commitId=<name>].
        if (this == INDEX) {
            return "INDEX";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("CgTreeRef[");
        if (commitId != null) {
            sb.append("commitId=");
            sb.append(commitId.getName());
        } else if (commitRef != null) {
            sb.append("commitRef=");
            sb.append(commitRef.getName());
        }
        sb.append(']');
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // XOR of the field hashes, with zero for null, so it agrees with equals; INDEX hashes to
        // 0.
        return (commitId != null ? commitId.hashCode() : 0) ^ (commitRef != null ? commitRef.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        // Uses an exact class check rather than instanceof, so a subclass instance never equals a
        // TreeRef.
        if (obj == null || obj.getClass() != TreeRef.class) {
            return false;
        }
        TreeRef other = (TreeRef) obj;
        return Objects.equals(commitId, other.commitId) && Objects.equals(commitRef, other.commitRef);
    }

    public GitRef getCommitRef() {
        return commitRef;
    }

    public CommitId getCommitId() {
        return commitId;
    }

    public String getDisplayName() {
        if (this == INDEX) {
            return "INDEX";
        }
        if (commitId != null) {
            return commitId.getName();
        }
        if (commitRef != null) {
            return commitRef.getName();
        }
        // Reached only when both fields are null on an instance other than INDEX.
        return "unknown";
    }
    
}
