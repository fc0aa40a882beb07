/*
 * Listener that ignores all messages, progress and entries and never reports cancellation, so
 * nothing checking it stops early.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NoOpStatusListener implements StatusListener {
  @Override
  public void onMessage(@NotNull StatusMessage message) {
  }

  @Override
  public void onProgress(@NotNull PathTypePair pathType, @NotNull ChangeKind changeKind) {
  }

  @Override
  public void onEntry(@NotNull StatusEntry entry) {

  }

  @Override
  public boolean isCancelled() {
    return false;
  }
}
