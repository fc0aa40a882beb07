/*
 * Reads a repository's tags and branches through a session and returns a deferred result that
 * later passes them to a subclass's execute. createOperation collects the tag names and branch
 * names from the directory state and sorts both lists with Comparators.STRING_ORDER. It also wraps
 * each branch as a BranchRef for the new-branch name checker. The session is closed in the finally
 * block before the caller receives the result, so the returned lambda works only with the values
 * captured here. run is the generic entry point and casts its first argument to
 * RepositoryProvider.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class AbstractTagOperationFactory implements RepositoryOperation {
  private final RootedRepository repository;

  /**
   * Receives the prepared branch and tag checkers and the two sorted name lists; it is called only
   * from the lambda returned by createOperation.
   */
  protected abstract void execute(@NotNull BranchNameValidator branchValidator, @NotNull TagNameChecker tagChecker, @NotNull List tagNames, @NotNull List branchNames);

  protected AbstractTagOperationFactory(@NotNull RootedRepository repository) {
    this.repository = repository;
  }

  public Result createOperation(@NotNull RepositoryProvider repositoryOpener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent) throws OperationFailedException {
    // The finally block closes this session on every path, including when reading the repository
    // state throws.
    RepositorySession access = repositoryOpener.openSession(this.repository);

    try {
      BookmarkRequest currentBranch = access.getRepository().getCurrentBranch();
      DirState dirState = access.getRepository().getDirState();
      ArrayList existingTagNames = new ArrayList(dirState.getTags().size());
      Iterator tagIterator = dirState.getTags().iterator();

      while(tagIterator.hasNext()) {
        TagEntry tag = (TagEntry)tagIterator.next();
        existingTagNames.add(tag.getRevision().getName());
      }

      // Sorting here means subclasses and dialogs get tag names in STRING_ORDER regardless of the
      // order the directory state returns them.
      existingTagNames.sort(Comparators.STRING_ORDER);
      ArrayList existingBranchNames = new ArrayList(dirState.getBranches().size());
      // The name checker compares a new name with the branch of each BranchRef.
      ArrayList existingBranches = new ArrayList(dirState.getBranches().size());
      Iterator branchIterator = dirState.getBranches().iterator();

      while(branchIterator.hasNext()) {
        BranchEntry branch = (BranchEntry)branchIterator.next();
        existingBranchNames.add(branch.getRevision().getName());
        existingBranches.add(new BranchRef(branch.getRevision()));
      }

      existingBranchNames.sort(Comparators.STRING_ORDER);
      // Nothing executes yet: the lambda captures currentBranch, dirState and the lists, ignores
      // its dialogParent argument, and reads dirState's tags only when it runs.
      return dialogParent -> this.execute(BranchNameChecker.forNewBranch(existingBranches, currentBranch), TagNameChecker.forTags(dirState.getTags()), existingTagNames, existingBranchNames);
    } finally {
      access.close();
    }
  }

  @Override
  public Result run(@NotNull Object o, @NotNull ProgressDisplay options, @NotNull ProgressMonitor progressMonitor, @NotNull DialogParent dialogParent) throws OperationFailedException {
    return this.createOperation((RepositoryProvider)o, options, progressMonitor, dialogParent);
  }
}
