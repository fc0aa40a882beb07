/*
 * Callback handed a LinesChangedEvent describing changed lines of a text editor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LinesChangedListener {

    void linesChanged(@NotNull LinesChangedEvent event);
}
