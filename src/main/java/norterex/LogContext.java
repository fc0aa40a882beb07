package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a log view shows: the repository, its items and the notes and diff markers attached to
 * them.
 */
public interface LogContext {
    /** A context without repository and items. */
    LogContext DEFAULT = new EmptyContext(Collections.emptyList());

    @Nullable
    RepositoryRoot getRepository();

    @NotNull
    List getItems();

    /** The path the log is restricted to, the root for the whole repository. */
    @NotNull
    RepoPath getRevision();

    @NotNull
    List getNotes();

    @Nullable
    RepositoryState getStatus();

    /** The object the log was opened for, if any. */
    @Nullable
    Object getPayload();

    /** The diff markers of a file; a context that keeps none has none. */
    @NotNull
    default List<DiffLine> getDiffLines(@NotNull DiffLocation location, @NotNull DiffSide side) {
        return Collections.emptyList();
    }
}
