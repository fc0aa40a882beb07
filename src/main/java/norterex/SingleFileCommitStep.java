/*
 * Commit step that, after collecting changes, commits them as a single file through the owner. It
 * uses the first repository of the given set, the stored message and the progress parent.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SingleFileCommitStep extends AbstractCommitStep {

//////////////////////////////// Fields ////////////////////////////////

  final RepoStateSource source;
  final Set repos;
  final String message;
  final DialogParent progress;
  final CommitFlow owner;

//////////////////////////// Initialization ////////////////////////////

  SingleFileCommitStep(
      CommitFlow owner,
      RepoRef repo, OperationRunner runner, ScanSettings settings,
      RepoStateSource source, Set repos, String message, DialogParent progress
  ) {
    super(repo, runner, settings);

    this.owner = owner;
    this.source = source;
    this.repos = repos;
    this.message = message;
    this.progress = progress;
  }

////////////////////////////////// Step //////////////////////////////////

  @Override
  protected void applyResult(@NotNull ChangeSet changes) {
    // Only the first element of repos is used; with an empty set, next() throws
    // NoSuchElementException.
    owner.commitSingle(source, changes, (FileNode) repos.iterator().next(), owner.context, message, progress);
  }
}
