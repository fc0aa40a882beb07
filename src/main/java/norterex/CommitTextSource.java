package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the text of a table item for the commit text painter, e.g. for tooltips and copying.
 */
public interface CommitTextSource {
    /** Whether items may be dropped onto the painted rows. */
    boolean isDropAllowed();

    void render(@NotNull Object item, boolean highlighted, @NotNull Renderer renderer);
}
