/*
 * Per-path lock state: the waiting requests and the current holder, guarded by its own monitor.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class PathLock {
  final List requests = new ArrayList();
  @Nullable
  LockRequest holder;
}
