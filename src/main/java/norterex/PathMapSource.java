/*
 * Supplies a map of entries, annotated as never null.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface PathMapSource
{
  @NotNull
  Map getEntries();
}
