/*
 * A job that refreshes the log through its LogRefresher with no extra items, the default graph
 * update mode and no execution context or cancellation, returning no result.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RefreshAction extends AbstractJob {
  private final LogRefresher refresher;

  public RefreshAction(@NotNull LogRefresher refresher) {
    this.refresher = refresher;
  }

  @Override
  @Nullable
  protected Result execute(@NotNull ProgressDisplay options, @NotNull ProgressMonitor progress) throws GitException {
    // The given display and monitor are not passed on to the refresh.
    refresh();
    return null;
  }

  public void refresh() throws GitException {
    refresher.refresh(Collections.emptySet(), GraphUpdateMode.DEFAULT, false, null, ExecutionContext.NONE, CancelToken.NONE);
  }
}
