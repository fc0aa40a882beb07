/*
 * Contract for scheduling runnables: per path and idle level, when ready, or on the UI thread.
 */
package norterex;

import java.nio.file.Path;

public interface FileActionHandler {

  void handle(Path path, Runnable runnable, IdleLevel level);
  void runWhenReady(Runnable runnable);
  void runOnUiThread(Runnable runnable);
}
