/*
 * Visits a repository path with a callback and generation revision, returning a revision.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ChangedSubtreeWalker {
  @NotNull
  Revision visit(@NotNull RepoPath path, @NotNull NodeCallback callback,
      @NotNull Revision generation);
}
