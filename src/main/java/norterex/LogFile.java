/*
 * A repository file that also gives its full path and, when known, its change information.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogFile
        extends RepoFile {

    @NotNull
    RepoPath getFullPath();

    @Nullable
    FileChange getChangeInfo();
}
