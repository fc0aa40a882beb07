/*
 * Contract for obtaining a repository by its root path and giving it back.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface RepositoryListener {
  @NotNull
  LocalHgRepository getRepository(@NotNull Path p1);

  void releaseRepository(@NotNull LocalHgRepository p1);
}
