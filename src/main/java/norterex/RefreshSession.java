/*
 * Receives the collected refresh graph and an optional operation when a refresh ends.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface RefreshSession {
  boolean isFileMonitored();

  void finish(CommentGraph changeEvents, @Nullable RefreshOperation command) throws OperationFailedException;
}
