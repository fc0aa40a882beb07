/*
 * Declares how one file is loaded into a repository view, with an optional view-kind filter and a
 * clearAll flag, and how a non-null RepositoryFrame status is obtained.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileLoader {
    void loadFile(
            @NotNull Path file,
            @Nullable RepositoryViewKind filter,
            boolean clearAll
    );

    @NotNull
    RepositoryFrame getStatus(
            @Nullable RepositoryViewKind filter,
            @Nullable Boolean observer,
            boolean synchronous
    );
}
