/*
 * Either registers an unregistered submodule or opens the add-submodule wizard. isVisible requires
 * filters with a submodule state. isEnabled accepts an unregistered filter state, or a selected
 * node whose repository reads as valid. perform branches on the same unregistered test:
 * registration is scheduled at once, while the wizard path gives the wizard an AddSubmoduleTask
 * whose execute later schedules the wizard's task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ManageSubmoduleAction extends AbstractRepoAction
{
  /**
   * These three constructor arguments are only stored here and passed on to the SubmoduleAddWizard
   * in perform.
   */
  private final ParentNode stateProvider;
  private final DetachedFetchTracker modelFactory;
  private final ConfirmPage viewFactory;

  public ManageSubmoduleAction(@NotNull RepoView context,
                               @NotNull ParentNode stateProvider,
                               @NotNull ConfirmPage viewFactory,
                               @NotNull DetachedFetchTracker modelFactory)
  {
    super(context);

    this.stateProvider = stateProvider;
    this.modelFactory = modelFactory;
    this.viewFactory = viewFactory;
  }

  @Override
  public void perform(@NotNull ActionContext context)
  {
    ScanFilters filters = context.getState().getFilters();

    // This is the same test as isEnabled's first branch, so an unregistered submodule goes to
    // registration rather than to the wizard.
    if (filters != null && filters.getSubmoduleState() == SubmoduleState.UNREGISTERED)
    {
      DataSource selection = filters.getSelection();

      TaskName name = new TaskName(SubmoduleTexts.getRegisterSubmoduleName());
      view.getFileTree().schedule(new RegisterSubmoduleOperation(selection, view.getRepositoryPaths()), name);
    }
    else
    {
      // we've already asked if we could execute this action
      DataSource selection = Assertions.assertNotNull(context.getSelection().getNode()).getRoot();
      FileNode path = context.getSelection().getNode().getRepository();
      ExcludedRef config = path.getRepositoryConfig().getOriginRemote();

      // Without an origin remote, the wizard receives null as the current URL.
      RemoteUri current = config != null ? config.getUrl() : null;

      // A bare repository gets false for the second argument and true for the third. Otherwise the
      // second is true and the third follows SubmoduleScanner.SCAN_NON_SVN_PARENTS.
      SubmoduleAddWizard wizard =
              new SubmoduleAddWizard(selection, !path.isBare(), path.isBare() || SubmoduleScanner.SCAN_NON_SVN_PARENTS,
                      viewFactory, modelFactory, stateProvider, current, view.getRepositoryPaths());

      wizard.open(new AddSubmoduleTask(this, wizard));
    }
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context)
  {
    ScanFilters filters = context.getState().getFilters();
    if (filters != null && filters.getSubmoduleState() == SubmoduleState.UNREGISTERED)
      return true;

    ScanNode node = context.getSelection().getNode();

    // Besides unregistered submodules, a selected repository that could be read enables this
    // action.
    return node != null && node.getRepository().getStatus() == RepositoryStatus.VALID;
  }

  @Override
  public boolean isVisible(@NotNull ActionContext context)
  {
    ScanFilters filters = context.getState().getFilters();
    // The action is visible whenever the filters carry any submodule state. A visible action can
    // still be disabled when that state is not unregistered and no valid repository node is
    // selected.
    return filters != null && filters.getSubmoduleState() != null;
  }
}
