/*
 * Receives a model and its paths when a refresh starts and when it finishes.
 */
package norterex;

import java.util.Collection;

public interface RefreshBatchListener {
    void onRefreshStarted(RefreshableRepositoryModel view, Collection paths);
    void onRefreshFinished(RefreshableRepositoryModel modelNode, Collection paths);
}
