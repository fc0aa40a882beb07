/*
 * A Command that maps a SetDescriptor context to an ItemRef, or to null when nothing resolves.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ItemResolver
  extends Command
{
  @Nullable
  ItemRef resolveItem(@NotNull SetDescriptor context);
}
