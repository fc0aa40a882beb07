package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of a details pane: writes its text, or nothing when it has none.
 */
public interface Renderer2 {

    void appendText(@NotNull Renderer renderer);
}
