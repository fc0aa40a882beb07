/*
 * Immutable value that names one revision by reference kind and name, together with its id and
 * revision number. Two refs are equal only when all four fields match and both are exactly
 * RevisionRef, so subclass instances never compare equal. The hash XORs the same four fields,
 * which keeps it consistent with equals.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RevisionRef {

    private final RefType type;
    private final BookmarkRequest name;
    private final CommitId revision;
    private final int number;

    public RevisionRef(@NotNull RefType type, @NotNull BookmarkRequest name, @NotNull CommitId revision, int number) {
        this.type = type;
        this.name = name;
        this.revision = revision;
        this.number = number;
    }

    @Override
    public String toString() {
        // Prints the type in brackets followed by the name's toString; the id and number are not
        // shown.
        return "[" + this.type + "]" + this.name;
    }

    @Override
    public int hashCode() {
        // The number is XORed in as it is, so refs that are equal under equals always produce the
        // same hash.
        return this.type.hashCode() ^ this.name.hashCode() ^ this.revision.hashCode() ^ this.number;
    }

    @Override
    public boolean equals(Object o) {
        if(o != null && o.getClass() == RevisionRef.class) {
            RevisionRef ref = (RevisionRef)o;
            return Objects.equals(this.type, ref.type) && Objects.equals(this.name, ref.name) && Objects.equals(this.revision, ref.revision) && this.number == ref.number;
        } else {
            return false;
        }
    }

    @NotNull
    public RefType getType() {
        RefType type = this.type;
        if(type == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }

        return type;
    }

    @NotNull
    public BookmarkRequest getName() {
        BookmarkRequest name = this.name;
        if(name == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }

        return name;
    }

    @NotNull
    public CommitId getRevision() {
        CommitId revision = this.revision;
        if(revision == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }

        return revision;
    }
}
