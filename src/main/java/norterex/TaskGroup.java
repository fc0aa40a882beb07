/*
 * Pairs a kind string with an optional repository id in final fields, built only through create;
 * equals and hashCode both use both fields, so equal groups hash alike.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tasks of the same kind on the same repository; groups are equal when kind and repository are.
 */
public final class TaskGroup {

    @NotNull
    private final String kind;
    @Nullable
    private final Object repositoryId;

    private TaskGroup(@NotNull String kind, @Nullable Object repositoryId) {
        this.kind = kind;
        this.repositoryId = repositoryId;
    }

    @NotNull
    public static TaskGroup create(@NotNull String kind, @Nullable Object repositoryId) {
        return new TaskGroup(kind, repositoryId);
    }

    @NotNull
    public String getKind() {
        return kind;
    }

    @Nullable
    public Object getRepositoryId() {
        return repositoryId;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test and yields false; repository ids compare with
        // their own equals, and a null id equals only a null id.
        if (!(obj instanceof TaskGroup)) {
            return false;
        }
        final TaskGroup other = (TaskGroup) obj;
        return kind.equals(other.kind) && Objects.equals(repositoryId, other.repositoryId);
    }

    @Override
    public int hashCode() {
        // For example, kind "pull" with a null id hashes to "pull".hashCode() * 31 + 0.
        return kind.hashCode() * 31 + Objects.hashCode(repositoryId);
    }

    @Override
    public String toString() {
        return kind + "@" + repositoryId;
    }
}
