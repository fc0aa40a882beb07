/*
 * Callback invoked with the object that a clicked hyperlink refers to.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract interface HyperlinkListener
{
  public abstract void hyperlinkClicked(@NotNull Object paramObject);
}
