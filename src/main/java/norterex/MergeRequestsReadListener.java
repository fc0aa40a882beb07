/*
 * Callback that listOpenMergeRequests passes to its collector, which hands it lists of merge
 * requests.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MergeRequestsReadListener{
	void notifyMergeRequestsRead(@NotNull List<MergeRequest> mergeRequests);
}
