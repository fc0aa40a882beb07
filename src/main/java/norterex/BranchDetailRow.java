package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of a details pane: writes its text, or nothing when it has none.
 */
public interface BranchDetailRow {

    void appendText(@NotNull Renderer renderer);
}
