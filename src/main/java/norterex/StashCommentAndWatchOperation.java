/*
 * Adds an optional comment to the linked pull request, makes the user watch it, then refreshes the
 * repository, through the StashClient the operation base supplies.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StashCommentAndWatchOperation extends StashOperation {

  private final StashPullRequest model;
  private final String key;

  public StashCommentAndWatchOperation(@NotNull StashPullRequest model, @Nullable String key, ServiceLocator context) {
    super(context);
    this.model = model;
    this.key = key;
  }

  @Override
  protected void applyTo(@NotNull RootedRepository repository, @NotNull StashClient mutableRepositoryState,
                        @NotNull RepositoryClientEnvironment clientEnvironment, @NotNull Output output,
                        @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                        @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor monitor,
                        @NotNull DialogParent dialogParent) {
    StashItem item = this.model.getItem();
    // A null key skips commenting; otherwise key is the text, placed on the pull request itself
    // since no location is given.
    if (this.key != null) {
      mutableRepositoryState.put(this.key, null, item);
    }

    mutableRepositoryState.add(item);
    // Refresh runs last so both changes show.
    refreshListener.refresh(this.model.getRepository());
  }
}
