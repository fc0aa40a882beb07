/*
 * Holds one rename candidate as an immutable value: a path, the path on the other side, the change
 * type and the index entry. Equality and hashing use path, old path and type only, so two keys
 * that differ just in their EntryStatus are equal and collapse to one entry in a hash set or map.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A candidate for rename detection: an added or removed path with its index entry.
 */
public final class ChangeKey {
    private final RepoPath path;
    private final RepoPath oldPath;
    private final ChangeType type;
    private final EntryStatus status;

    private ChangeKey(@NotNull RepoPath path, @NotNull RepoPath oldPath, @NotNull ChangeType type, @NotNull EntryStatus status) {
        this.path = path;
        this.oldPath = oldPath;
        this.type = type;
        this.status = status;
    }

    @NotNull
    public static ChangeKey of(@NotNull RepoPath path, @NotNull RepoPath oldPath, @NotNull ChangeType type,
                               @NotNull EntryStatus status) {
        return new ChangeKey(path, oldPath, type, status);
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public RepoPath getOldPath() {
        return oldPath;
    }

    @NotNull
    public ChangeType getType() {
        return type;
    }

    @NotNull
    public EntryStatus getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChangeKey)) {
            return false;
        }
        ChangeKey other = (ChangeKey) o;
        // status is left out here and in hashCode alike; a field added to one of the two must be
        // added to the other, or equal keys could hash differently.
        return path.equals(other.path) && oldPath.equals(other.oldPath) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, oldPath, type);
    }
}
