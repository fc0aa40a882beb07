package norterex;

import java.util.Collection;

/**
 * Start and finish callbacks for a refresh batch of one model node.
 */
public interface RefreshBatchListener {
    void onRefreshStarted(ModelNode2 view, Collection paths);
    void onRefreshFinished(ModelNode2 modelNode, Collection paths);
}
