package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Action offered for a single selected node whose entry is still unresolved; on run it writes a
 * merge journal entry.
 */
public final class MergeJournalHandler extends AbstractRepoAction2 {
  private final JournalWriter journalWriter;

  /**
   * True only for an unresolved entry whose status passes BranchStatus.matches with the flag set.
   */
  public static boolean needsResolution(ConflictEntry entry) {
    return !entry.isResolved() && BranchStatus.matches(entry.getStatus(), true);
  }

  public MergeJournalHandler(JournalWriter journalWriter, BranchPanelModel model, RepoView repoView) {
    super(model, repoView);

    this.journalWriter = journalWriter;

    init();
  }

  /**
   * False when nothing single is selected, when the branch result has no entry, or when that entry
   * needs no resolution.
   */
  protected boolean isApplicable(@NotNull BranchPanelModel model) {
    if (model.getSingleSelection() == null) {
      return false;
    }

    BranchResult branchResult = getRepository(model);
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
    // Nothing is read or written unless the user confirms first.
    if (!AbstractRepoAction.confirm(node, ResetMessages.defaultMessages(), dp)) {
      return;
    }

    BranchResult branchResult = getRepository(model);
    final ConflictEntry entry = branchResult.getEntry();
    if (entry == null) {
      return;
    }

    RefName3 head = null;
    RefName3 other = null;
    RefName3 ancestor = null;

    List<RefTriple> triples = entry.getRefTriples();
    // When several triples carry refs, the last non-null value in each position wins.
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

    // Preference order is head, then other, then ancestor; with none of them, the entry's own
    // commit becomes the previous revision.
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
    final BranchStatus status = Assertions.check(entry.getStatus());

    journalWriter.write(node, currentCommit, previousRevision, status, node.getRepository().getIndexState(), Messages.get("git.journal.merge", node.getName()));
  }

  @NotNull
  private BranchResult getRepository(@NotNull BranchPanelModel model) {
    final BranchResult branchResult = model.getBranches(true);
    return branchResult;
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
