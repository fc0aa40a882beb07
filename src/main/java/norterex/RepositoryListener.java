package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out repositories by path; each goes back through releaseRepository.
 */
public interface RepositoryListener {
  @NotNull
  Repository3 getRepository(@NotNull Path p1);

  void releaseRepository(@NotNull Repository3 p1);
}
