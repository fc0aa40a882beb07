/*
 * Receives an export's outcome: the success flag, nodes to keep, update mode and an optional file.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface ExportCallback {
  void export(boolean success, @NotNull Collection nodesToKeep, @NotNull GraphUpdateMode commitTable,
              @Nullable Path file);
}
