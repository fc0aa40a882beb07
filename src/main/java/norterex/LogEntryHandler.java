/*
 * Callback that receives one changeset and an optional file path, returns a boolean and may fail
 * with OperationFailedException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogEntryHandler {

    boolean handleLogEntry(@NotNull HgChangeset entry, @Nullable RepoPath fileAlias) throws OperationFailedException;
}
