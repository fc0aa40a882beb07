/*
 * Adds to RepositoryListener a repository lookup that also takes an int priority.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface PrioritizedRepositoryProvider extends RepositoryListener {
  @NotNull
  LocalHgRepository getPrioritizedRepository(@NotNull Path p1, int p2);
}
