/*
 * Builds a non-null ClientSession from the given repository settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SessionFactory {
  @NotNull
  ClientSession create(RepoSettings repoSettings);
}
