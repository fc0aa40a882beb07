package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The root directory of a working tree, and the conversion between its repository paths and file
 * system paths.
 */
public interface VcsRoot {

    @NotNull
    Path getPath();

    @NotNull
    Path toFilePath(@NotNull RepoPath path) throws PathException;

    @NotNull
    RepoPath fromPath(@NotNull Path path);
}
