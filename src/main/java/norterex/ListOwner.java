package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Owns the commit list of a view: it knows the log of the repositories and tells the view when the
 * list has to be reloaded.
 */
public interface ListOwner {

    /** Connects the view, which is reloaded from now on. */
    void attach(@NotNull ListHost host);

    /** Told when the view starts loading the list again. */
    void beginRefresh();

    /** The log of the repository, newest first; null if it is not available. */
    @Nullable
    List<LogEntry> getLogEntries(@NotNull RepositoryGraph repository);

    /** The key of the root repository the view belongs to. */
    @NotNull
    RepoPath getRootKey();
}
