/*
 * Branch-panel action that writes a merge entry to a journal for the selected node. It is
 * applicable when there is a single selection and the entry from getBranches(true) is unresolved
 * with a matching status. Running it checks repository preconditions, looks the entry up again,
 * and picks a previous revision from the entry's ref triples. It then passes that revision to the
 * JournalWriter with the commit id, status, index state and a localized message.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MergeJournalHandler extends AbstractBranchPanelAction {
  private final JournalWriter journalWriter;

  public static boolean needsResolution(ConflictEntry entry) {
    return !entry.isResolved() && BranchStatus.matches(entry.getStatus(), true);
  }

  /**
   * The same check for a branch node: a branch is never a resolved entry, so only its status
   * counts.
   */
  public static boolean needsResolution(GitRefNode branch) {
    return BranchStatus.matches(branch.getOptions(), true);
  }

  public MergeJournalHandler(JournalWriter journalWriter, BranchPanelModel model, RepoView repoView) {
    super(model, repoView);

    this.journalWriter = journalWriter;

    init();
  }

  protected boolean isApplicable(@NotNull BranchPanelModel model) {
    if (model.getSingleSelection() == null) {
      return false;
    }

    BranchList branchResult = getRepository(model);
    final ConflictEntry entry = branchResult.getEntry();
    if (entry == null) {
      return false;
    }

    if (!needsResolution(entry)) {
      return false;
    }

    return true;
  }

  protected void resolveConflicts(@NotNull BranchPanelModel model) {
    ModelNode node = Assertions.check(model.getSingleSelection());

    DialogParent dp = repository.getDialogParent();
    // Nothing is read or written unless the repository passes the checks first.
    if (!AbstractRepoAction.checkPreconditions(node, ResetMessages.getHelpKey(), dp)) {
      return;
    }

    // The entry is fetched again rather than carried over from isApplicable, and a null entry here
    // ends the action without a message.
    BranchList branchResult = getRepository(model);
    final ConflictEntry entry = branchResult.getEntry();
    if (entry == null) {
      return;
    }

    GitRef head = null;
    GitRef other = null;
    GitRef ancestor = null;

    // Each later triple overwrites the earlier one slot by slot, so each slot ends with the last
    // non-null holder it saw. Example: (A, null, X) followed by (null, B, null) gives head A,
    // other B and ancestor X.
    List<RefTriple> triples = entry.getRefTriples();
    for (RefTriple triple : triples) {
      RefHolder first = (RefHolder)triple.first();
      if (first != null) {
        head = first.getRefName();
      }

      RefHolder second = (RefHolder)triple.second();
      if (second != null) {
        other = second.getRefName();
      }

      RefHolder third = (RefHolder)triple.third();
      if (third != null) {
        ancestor = third.getRefName();
      }
    }

    CommitId currentCommit = entry.getCommitId();

    // Head is preferred, then other, then ancestor; with no refs at all, the entry's own commit id
    // is wrapped as the revision.
    final GitRevision previousRevision;
    if (head != null) {
      previousRevision = head;
    } else if (other != null) {
      previousRevision = other;
    } else if (ancestor != null) {
      previousRevision = ancestor;
    } else {
      previousRevision = new CommitIdView(currentCommit);
    }
    // needsResolution is not checked again on this path, and only a non-null status is asserted.
    final BranchStatus status = Assertions.check(entry.getStatus());

    journalWriter.write(node, currentCommit, previousRevision, status, node.getRepository().getIndexState(), Messages.get("git.journal.merge", node.getName()));
  }

  @NotNull
  private BranchList getRepository(@NotNull BranchPanelModel model) {
    return model.getBranches(true);
  }

  @Override
  protected boolean accepts(@NotNull GenericNode node) {
    return isApplicable((BranchPanelModel)node);
  }

  @Override
  protected void perform(@NotNull Object model) {
    resolveConflicts((BranchPanelModel)model);
  }
}
