/*
 * Value type keyed on owner and name. Equality uses String.equals on both, so "Owner/x" and
 * "owner/x" are different ids.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a hosted repository by its owner's login and its name, as in "owner/name".
 */
public final class RepoId {
    private final String owner;
    private final String name;

    public RepoId(@NotNull String owner, @NotNull String name) {
        this.owner = owner;
        this.name = name;
    }

    @NotNull
    public String getOwner() {
        return owner;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getFullName() {
        // For example, owner "a" and name "b" give "a/b".
        return owner + "/" + name;
    }

    /** The API path of the repository, "/owner/name". */
    @NotNull
    public RepoPath getRootPath() {
        return RepoPath.fromRelative(getFullName());
    }

    @Override
    public boolean equals(Object obj) {
        // Also false for null, since null is no instance of RepoId.
        if (!(obj instanceof RepoId)) {
            return false;
        }
        final RepoId other = (RepoId) obj;
        return owner.equals(other.owner) && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // For owner "a" and name "b", this is 97 * 31 + 98 = 3105.
        return owner.hashCode() * 31 + name.hashCode();
    }

    @Override
    public String toString() {
        // The same "owner/name" text as getFullName.
        return getFullName();
    }
}
