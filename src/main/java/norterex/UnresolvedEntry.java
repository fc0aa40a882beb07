/*
 * Describes one file a merge left unresolved: its path plus optional base, local and other paths,
 * each null when the state output gave an empty string. RepoState.read builds these from its
 * unresolved section.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnresolvedEntry {

    private final RepoPath path;
    private final RepoPath base;
    private final RepoPath local;
    private final RepoPath other;

    public UnresolvedEntry(@NotNull RepoPath path, @Nullable RepoPath base, @Nullable RepoPath local, @Nullable RepoPath other) {
        this.path = path;
        this.base = base;
        this.local = local;
        this.other = other;
    }

    @Override
    public String toString() {
        // Prints only the main path.
        return this.path.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares against this object's runtime class, so two entries are equal only when they
        // share the same concrete class and all four paths match, nulls included.
        if(o != null && o.getClass() == this.getClass()) {
            UnresolvedEntry that = (UnresolvedEntry)o;
            return Objects.equals(this.path, that.path) && Objects.equals(this.base, that.base) && Objects.equals(this.local, that.local) && Objects.equals(this.other, that.other);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Absent paths add 0, so an entry with base X and no local path collides with one that has
        // no base and local path X.
        return this.path.hashCode() ^ (this.base != null?this.base.hashCode():0) ^ (this.local != null?this.local.hashCode():0) ^ (this.other != null?this.other.hashCode():0);
    }

    @NotNull
    public RepoPath getPath() {
        RepoPath path = this.path;
        if(path == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }

        return path;
    }

    @Nullable
    public RepoPath getBase() {
        return this.base;
    }

    @Nullable
    public RepoPath getLocal() {
        return this.local;
    }

    @Nullable
    public RepoPath getOther() {
        return this.other;
    }
}
