/*
 * Receives debug statistics lines; NONE ignores every message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface StatLogger {
  StatLogger NONE = message -> {
   };

  void logStat(@NotNull String message);
}
