/*
 * Supplies an IndexState for a repository; DEFAULT loads it fully with no cancellation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface IndexStateReader {

   IndexStateReader DEFAULT = (repo) ->
          IndexState.loadState(repo, CancellableMonitor.NONE);

  IndexState readIndexState(@NotNull GitRepository repo);

}
