package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers the size and position of dialogs by key.
 */
public interface DialogBoundsStore {
    @Nullable
    Rectangle getBounds(@NotNull String key);

    void setBounds(@NotNull String key, @NotNull Rectangle bounds);
}
