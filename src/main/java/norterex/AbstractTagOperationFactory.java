package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Snapshots tags, branches and the current branch while the repository is open, then hands them to
 * execute.
 */
abstract class AbstractTagOperationFactory implements RepositoryOperation {
  private final RepositoryHandle repository;

  protected abstract void execute(@NotNull BranchNameValidator branchValidator, @NotNull TagNameChecker tagChecker, @NotNull List tagNames, @NotNull List branchNames);

  protected AbstractTagOperationFactory(@NotNull RepositoryHandle repository) {
    this.repository = repository;
  }

  public Result createOperation(@NotNull RepositoryOpener repositoryOpener, @NotNull OperationOptions options, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent) {
    RepositoryAccess access = repositoryOpener.open(this.repository);

    try {
      RevisionNode currentBranch = access.getRepositoryState().getCurrentBranch();
      DirState dirState = access.getRepositoryState().getRefs();
      // Tag names are copied and sorted so later callers get a stable, ordered list.
      ArrayList existingTagNames = new ArrayList(dirState.getTags().size());
      Iterator tagIterator = dirState.getTags().iterator();

      while(tagIterator.hasNext()) {
        TagEntry tag = (TagEntry)tagIterator.next();
        existingTagNames.add(tag.getRevision().getName());
      }

      existingTagNames.sort(Comparators.STRING_ORDER);
      ArrayList existingBranchNames = new ArrayList(dirState.getBranches().size());
      Iterator branchIterator = dirState.getBranches().iterator();

      while(branchIterator.hasNext()) {
        BranchEntry branch = (BranchEntry)branchIterator.next();
        existingBranchNames.add(branch.getRevision().getName());
      }

      existingBranchNames.sort(Comparators.STRING_ORDER);
      // The returned callback runs after release, so it uses only the values captured here, not
      // the access object.
      return dialogParent -> this.execute(BranchNameChecker.forNewBranch(dirState.getBranches(), currentBranch), BranchNameChecker.forTags(dirState.getTags()), existingTagNames, existingBranchNames);
    } finally {
      // Released in finally so the repository is freed even when reading refs throws.
      access.release();
    }
  }

  @Override
  public Result run(@NotNull Object o, @NotNull OperationOptions options, @NotNull ProgressMonitor progressMonitor, @NotNull DialogParent dialogParent) {
    return this.createOperation((RepositoryOpener)o, options, progressMonitor, dialogParent);
  }
}
