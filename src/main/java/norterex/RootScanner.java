/*
 * Builds the root FileNode for an opened repository at a path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface RootScanner {
  FileNode scanRoot(@NotNull Path path, @NotNull final LocalGitRepository repo);
}
