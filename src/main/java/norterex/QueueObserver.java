/*
 * Interface that hands a TaskQueue to observers on queue and dequeue events.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface QueueObserver {
  void onQueued(@NotNull TaskQueue queue);

  void onDequeued(@NotNull TaskQueue queue);
}
