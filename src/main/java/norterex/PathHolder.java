/*
 * Wraps one repository path fixed at construction; getPath returns that same instance every time.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a {@link RepoPath}.
 */
public class PathHolder {
  private final RepoPath path;

  public PathHolder(@NotNull RepoPath path) {
    this.path = path;
  }

  @NotNull
  public RepoPath getPath() {
    return path;
  }
}
