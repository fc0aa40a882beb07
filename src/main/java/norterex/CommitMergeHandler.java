/*
 * Branch-panel action that is applicable only when the model has a single selection and its
 * primary branch list holds at least one entry, with every entry resolved. The framework's accepts
 * and perform cast the model and forward to isApplicable and resolveFiles. resolveFiles hands the
 * selection and all entries to a ConflictKeyProvider.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CommitMergeHandler extends AbstractBranchPanelAction {
  private final KeyCollector collector;

  public CommitMergeHandler(@NotNull BranchPanelModel model, @NotNull RepoView repoView) {
    super(model, repoView);

    // The collector is assigned before init() is called, so the field is already set for anything
    // init triggers.
    collector = new ConflictKeyProvider(this, repoView);

    init();
  }

  protected boolean isApplicable(@NotNull BranchPanelModel model) {
    if (model.getSingleSelection() == null) {
      return false;
    }
    
    BranchList branchResult = model.getPrimaryBranches();
    List<ConflictEntry> entries = branchResult.getEntries();
    // An empty list disables the action; otherwise the all-resolved loop below would pass with
    // nothing checked.
    if (entries.isEmpty()) {
      return false;
    }

    for (final ConflictEntry entry : entries) {
      if (!entry.isResolved()) {
        return false;
      }
    }

    return true;
  }

  protected void resolveFiles(@NotNull BranchPanelModel model) {
    // isApplicable already required a non-null selection, and this check enforces that again.
    final ModelNode selection = Assertions.check(model.getSingleSelection());
    final BranchList branchResult = model.getPrimaryBranches();

    final List<ConflictEntry> leaves = branchResult.getEntries();

    collector.collect(selection, leaves);
  }

  @Override
  protected boolean accepts(@NotNull GenericNode node) {
    return isApplicable((BranchPanelModel)node);
  }

  @Override
  protected void perform(@NotNull Object model) {
    resolveFiles((BranchPanelModel)model);
  }
}
