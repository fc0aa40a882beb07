/*
 * Resets one submodule of the working tree. apply first opens the submodule at its gitlink path
 * and asks for confirmation when its HEAD is unreachable from every ref. It then checks that the
 * submodule appears among modified entries and hands the path to SubmoduleUpdater.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubmoduleResetAction extends AbstractWorkingTreeOperation {
  private final RepoContext context;
  final DialogParent callbacks;

  public SubmoduleResetAction(@NotNull DataSource dataSource,@NotNull RepoContext context,@NotNull DialogParent callbacks) {
    super(Collections.singleton(dataSource));
    this.context = context;
    this.callbacks = callbacks;
  }

  @Override
  @Nullable
  protected Result apply(List fullPaths, RepositoryClientEnvironment parent, Output inputSubmodleEnv, PathRefreshListener refreshListener, ProgressDisplay commitOptions, ProgressMonitor trackers) throws OperationFailedException {
    // The operation is built over a single data source, and the code below reads only the first
    // path.
    Assertions.check(fullPaths.size() == 1);
    RepoPath path = (RepoPath)fullPaths.get(0);
    // A declined confirmation ends the operation with no changes and a null result.
    if(!this.confirmIfHeadUnreachable(path, parent, trackers)) {
      return null;
    } else {
      // The scan is limited to modified entries at this path; a missing entry means there is
      // nothing to reset.
      if(ScanMatcher.match(ScanResult.scan(PathSpec.of(path, ChangeKind.MODIFIED), parent.createWorkingTreeAccess()), new HashSet(fullPaths)).getEntry(path) == null) {
        throw new OperationFailedException("Submodule '" + path + "' not found.");
      } else {
        SubmoduleUpdater.updateSubmodulesOf(fullPaths, this.context, parent, inputSubmodleEnv.getMode(), refreshListener, commitOptions, trackers);
        return null;
      }
    }
  }

  // Asks for confirmation only if the submodule's HEAD commit is not reachable from any ref.
  private boolean confirmIfHeadUnreachable(@NotNull RepoPath parent, @NotNull RepositoryClientEnvironment submoduleTrackers, @NotNull ProgressMonitor children) throws GitException, PathException {
    try (RepositoryClientEnvironment repo = submoduleTrackers.getEnvironmentFactory().createClientEnvironment(new ClientConfig(submoduleTrackers.getRepository().resolveGitlink(parent)))) {

      // Only a bare environment is checked further; any other is treated as confirmed.
      if (!repo.isBare()) {
        return true;
      }

      LocalGitRepository ghRepo = repo.getRepositoryHandle();
      CommitId headId = ghRepo.resolveHead();
      // Without a HEAD commit, no commit can be lost, so no question is asked.
      if (headId == null) {
        return true;
      }
      RevisionGraphWalker walker = RevisionGraphWalker.forContext(repo.getRepositoryHandle());
      RevisionGraphWalker.addAllRefs(walker, ghRepo);
      walker.addTarget(headId);
      // The walk starts from every ref and looks for HEAD; when HEAD is reached, the reset goes
      // ahead without a dialog.
      if (walker.hasReachableTarget(children)) {
        return true;
      }
    }

    // The dialog opens after the submodule environment has been closed, and its answer becomes the
    // result.
    return new HeadUnreachableDialogFactory(this).run();
  }
}
