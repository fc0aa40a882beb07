/*
 * Offers an action enabled only while a current file is set. It runs the CommitRunner on a data
 * source built from the root and that file's revision, passing the file's base commit id, the HG
 * kind, the host and the settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommitOperationAction extends HistoryAction<ViewState> {

  private final CommitRunner runner;
  private final OperationHost commitSource;
  private final RepoSettings context;

  public CommitOperationAction(@NotNull ViewState state, @NotNull CommitRunner runner,
                               @NotNull OperationHost commitSource, @NotNull RepoSettings context) {
    super(state);
    this.runner = runner;
    this.commitSource = commitSource;
    this.context = context;
    updateState();
  }

  @Override
  protected boolean isEnabledFor(@NotNull ViewState state) {
    return state.getCurrentFile() != null;
  }

  @Override
  protected void runOn(@NotNull ViewState state) {
    // This holds whenever the action runs through its enablement, since isEnabledFor requires the
    // same non-null file.
    LogTarget target = Assertions.assertNotNull(state.getCurrentFile());
    CommitId commitId = target.getBase();
    runner.run(new DataSourceImpl(state.getRoot(), target.getRevision()),
            commitId, VcsKind.HG, commitSource, context);
  }
}
