/*
 * Supplies the commit ids that graph highlighters rebuild their highlights from.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HighlightSource {
  @NotNull
  List getIds();
}
