/*
 * Callback that receives a list of pull requests once they are read.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestListener {
  void notifyPullRequestsRead(@NotNull List pullRequests);
}
