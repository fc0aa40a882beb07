package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells its listeners when the items they show must be drawn again.
 */
public interface RedrawEventSource {

    void addRedrawListener(@NotNull RedrawListener listener);

    void removeRedrawListener(@NotNull RedrawListener listener);
}
