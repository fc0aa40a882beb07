/*
 * Output tree row with no icon that draws "...", inserted by OutputBlock.synchronize where output
 * lines were dropped.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OutputEllipsisEntry extends OutputEntry {
    @Override
    @Nullable
    public EventHandler getIcon() {
        return null;
    }

    @Override
    public void render(@NotNull Renderer painter) {
        painter.write("...");
    }
}
