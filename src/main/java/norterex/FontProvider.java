/*
 * Builds a non-null SWT Font for a given Display.
 */
package norterex;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public interface FontProvider {
   @NotNull
   Font createFont(@NotNull Display display);
}
