/*
 * Branch-panel action whose generic overrides cast the model to BranchPanelModel, so any other
 * model type throws ClassCastException. The casts delegate to typed overloads that check the
 * primary tree state and the single selection through RebaseUtil.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseOperation extends AbstractPanelAction
{
  private final ConfigManager config;

  public RebaseOperation(BranchPanelModel repositoryTree, @NotNull ConfigManager config, RepoView view)
  {
    super(repositoryTree, view);
    
    this.config = config;
    
    // config is assigned before initialize() runs, so anything initialize reaches sees the field
    // already set.
    initialize();
  }
  
  protected boolean canRebase(@NotNull BranchPanelModel model) {
    return RebaseUtil.hasSelection(model.getPrimaryTreeState());
  }
  
  protected boolean canRebaseTo(@NotNull BranchPanelModel model) {
    return RebaseUtil.canRebase(model.getPrimaryTreeState(), model.getSingleSelection());
  }

  protected void performRebase(@NotNull BranchPanelModel model) {
    // Requires a single selected node, and the task options are keyed "git.rebase" over the
    // repository's branches.
    RebaseUtil.rebaseSelection(model.getPrimaryTreeState().getBranch(), (FileNode)Assertions.notNull(model.getSingleSelection()), this.config, this.repository, TaskOptions.forKey("git.rebase", this.repository.getBranches()));
  }

  @Override
  protected boolean canRebase(@NotNull GenericNode model) {
    return canRebase((BranchPanelModel)model);
  }

  @Override
  protected boolean canRebaseTo(@NotNull Object model) {
    return canRebaseTo((BranchPanelModel)model);
  }

  @Override
  protected void performRebase(@NotNull Object model) {
    performRebase((BranchPanelModel)model);
  }
}
