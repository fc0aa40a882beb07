/*
 * Holds one changed path of an SVN revision. Every field is fixed at construction except
 * copyOutOfScope, which setCopyOutOfScope may flip later. The three copy-path getters all return
 * the same copyPath, and the three copy predicates all test only whether it is non-null.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One path changed by an SVN revision: its action ('A' added, 'D' deleted, 'M' modified,
 * 'R' replaced) and, for a copy, the path and revision it was copied from.
 */
public class ChangedPath {
    private final String path;
    private final long revision;
    @Nullable
    private final String copyPath;
    private final long copyRevision;
    private final char type;
    /**
     * The only mutable field. equals and hashCode leave it out, so flipping it does not move an
     * instance within a hash-based set or map.
     */
    private boolean copyOutOfScope;

    public ChangedPath(@NotNull String path, long revision, char type, boolean copyOutOfScope) {
        // A path with no copy source gets a null copyPath and a copyRevision of -1, so
        // hasCopySource, hasCopyFrom and isCopied all return false.
        this(path, revision, null, -1, type, copyOutOfScope);
    }

    public ChangedPath(@NotNull String path, long revision, @Nullable String copyPath, long copyRevision, char type,
                       boolean copyOutOfScope) {
        this.path = path;
        this.revision = revision;
        this.copyPath = copyPath;
        this.copyRevision = copyRevision;
        this.type = type;
        this.copyOutOfScope = copyOutOfScope;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    public long getRevision() {
        return revision;
    }

    public char getAction() {
        return type;
    }

    @Nullable
    public String getCopyPath() {
        return copyPath;
    }

    /**
     * This returns the same value as getCopyPath and getCopyFromPath.
     */
    @Nullable
    public String getCopySourcePath() {
        return copyPath;
    }

    @Nullable
    public String getCopyFromPath() {
        return copyPath;
    }

    public long getCopyRevision() {
        return copyRevision;
    }

    /**
     * This tests only copyPath, so a non-null copyPath paired with a copyRevision of -1 still
     * counts as a copy.
     */
    public boolean hasCopySource() {
        return copyPath != null;
    }

    public boolean hasCopyFrom() {
        return copyPath != null;
    }

    public boolean isCopied() {
        return copyPath != null;
    }

    public boolean isAdded() {
        return type == 'A';
    }

    public boolean isDeleted() {
        return type == 'D';
    }

    public boolean isModified() {
        return type == 'M';
    }

    public boolean isReplaced() {
        return type == 'R';
    }

    /**
     * False when the path was copied from outside the fetched part of the repository, so its
     * history cannot be followed.
     */
    public boolean isValid() {
        return !copyOutOfScope;
    }

    public boolean isCopyOutOfScope() {
        return copyOutOfScope;
    }

    public void setCopyOutOfScope(boolean copyOutOfScope) {
        this.copyOutOfScope = copyOutOfScope;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChangedPath)) {
            return false;
        }
        ChangedPath other = (ChangedPath) o;
        // The primitive fields are compared first. path is expected to be non-null, while
        // Objects.equals allows a null copyPath on either side. copyOutOfScope is ignored, which
        // keeps this consistent with hashCode.
        return revision == other.revision && copyRevision == other.copyRevision && type == other.type
               && path.equals(other.path) && Objects.equals(copyPath, other.copyPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, revision, copyPath, copyRevision, type);
    }

    @Override
    public String toString() {
        // The action char is concatenated with a String, so it prints as a letter. For example,
        // 'A', /trunk/a copied from /branches/b at revision 5 gives "A /trunk/a (from
        // /branches/b:5)".
        return copyPath == null ? type + " " + path : type + " " + path + " (from " + copyPath + ":" + copyRevision + ")";
    }
}
