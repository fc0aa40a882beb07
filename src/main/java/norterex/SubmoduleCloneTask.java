/*
 * Background step of the submodule wizard. It resolves the SVN layout at the location entered on
 * the URL page and returns a result that passes the outcome to SubmoduleClonePage.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubmoduleCloneTask extends AbstractContextOperation {
  private final LogRange spec;
  private final ClientEnvironmentConfig config;
  private final DataSource repo;
  private final SubmoduleClonePage page;

  public SubmoduleCloneTask(@NotNull DataSource repo, @Nullable LogRange spec,@NotNull ClientEnvironmentConfig config,@NotNull RepoSettings settings,@NotNull SubmoduleClonePage page) {
    super(settings);
    this.spec = spec;
    this.config = config;
    this.repo = repo;
    this.page = page;
  }

  @Override
  protected Result execute(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor,@NotNull DialogParent parent) throws OperationFailedException {
    ControlPair se = SubmoduleUpdater.resolveSubmoduleLayout(this.repo, this.spec, this.config, parent);
    // The page is touched only when the returned result runs, not during execute itself.
    return result -> {
      if(se == null) {
        this.page.showEmpty();
      } else {
        // se.first pairs the source and target layouts, and se.second holds the all-tags flag; the
        // config page accepts a null targetRepo.
        SubmoduleLayout sourceRepo = (SubmoduleLayout)((ControlPair)se.first).first;
        SubmoduleLayout targetRepo = (SubmoduleLayout)((ControlPair)se.first).second;
        boolean allTags = ((Boolean)se.second).booleanValue();
        this.page.applySelection(sourceRepo, targetRepo, allTags);
      }
    };
  }
}
