/*
 * Contract for producing a non-null copy of a ScanFilters item, given optional rename information.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ItemCloner {
  @NotNull
  ScanFilters cloneWithRename(@NotNull ScanFilters source, @Nullable RenameInfo renameInfo);
}
