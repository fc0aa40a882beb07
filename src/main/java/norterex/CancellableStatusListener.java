/*
 * Adapts a progress monitor to the status listener interface. The message, progress and entry
 * callbacks do nothing, and each call to isCancelled asks the monitor again rather than caching
 * the answer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ignores all status events and only reports cancellation from the given monitor.
 */
public class CancellableStatusListener implements StatusListener {
   private final ProgressMonitor token;

   public CancellableStatusListener(@NotNull ProgressMonitor token) {
      this.token = token;
   }

   @Override
   public void onMessage(@NotNull StatusMessage message) {
   }

   @Override
   public void onProgress(@NotNull PathTypePair path, @NotNull ChangeKind type) {
   }

   @Override
   public void onEntry(@NotNull StatusEntry entry) {
   }

   @Override
   public boolean isCancelled() {
      return this.token.isCancelled();
   }
}
