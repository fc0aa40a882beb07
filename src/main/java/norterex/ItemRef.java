/*
 * Holds one non-null SetDescriptor; the constructor is protected, and ScopedItemRef builds on it
 * by adding a parent commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ItemRef
{
  private final SetDescriptor item;

  protected ItemRef(@NotNull final SetDescriptor item)
  {
    this.item = item;
  }

  @NotNull
  public SetDescriptor getItem()
  {
    return item;
  }
}
