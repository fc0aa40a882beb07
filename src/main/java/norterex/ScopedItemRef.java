/*
 * An ItemRef that also carries the CommitId of its parent commit; both values are set once, in the
 * constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ScopedItemRef
  extends ItemRef
{
  private final CommitId parent;

  public ScopedItemRef(@NotNull final CommitId parent, @NotNull final SetDescriptor item)
  {
    super(item);
    this.parent = parent;
  }

  public CommitId getParent()
  {
    return parent;
  }
}
