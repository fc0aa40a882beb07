/*
 * Defines something that draws itself at a position within a row of given height and reports its
 * own pixel size.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract interface EventHandler
{
  public abstract void draw(int paramInt1, int paramInt2, int paramInt3, @NotNull Event paramEvent);

  public abstract int getWidth();

  public abstract int getHeight();
}
