/*
 * Holds a repository path, which is annotated non-null, with an optional commit ID and an optional
 * file mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitTarget3 {

  final PathAtCommit repo;
  final CommitId commit;
  final GitFileMode ref;

  public CommitTarget3(@NotNull PathAtCommit repo, @Nullable CommitId commit, @Nullable GitFileMode ref) {
    this.repo = repo;
    this.commit = commit;
    this.ref = ref;
  }

}
