/*
 * Queries the state of the commit text view: four flags, an optional monospace font provider and
 * the document.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitViewOptions {
  boolean isForegroundColored();
  boolean isEnabled();

  @Nullable
  MonospaceFontProvider getSelectedItem();

  boolean isVisible();
  boolean isReadOnly();

  @NotNull
  TextDocument getDocument();
}
