/*
 * Immutable record of one linked worktree: its working directory, admin directory and HEAD ref.
 */
package norterex;

import java.nio.file.Path;

public final class Worktree {

  public final Path workdir;
  protected final Path gitdir;
  public final GitRef head;

  protected Worktree(Path workdir, Path gitdir, GitRef head) {
    this.workdir = workdir;
    this.gitdir = gitdir;
    this.head = head;
  }
}
