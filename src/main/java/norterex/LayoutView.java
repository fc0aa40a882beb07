package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the panel layout of a window, as written by LayoutNodes.toLayout.
 */
public interface LayoutView {

    /** The stored layout, null if none was stored yet. */
    @Nullable
    String getLayoutModel();

    void setLayoutModel(@NotNull String layout);
}
