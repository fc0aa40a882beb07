/*
 * Takes change events one at a time, and a separate flush call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefreshWorkQueue {
   void notifyChanged(@NotNull Object event);

   void flush();
}
