package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the text of a tree node.
 */
public interface NodeWriter {
    /** Whether the writer produces markup rather than plain text. */
    boolean supportsHtml();

    void write(@NotNull Object node, boolean small, @NotNull Renderer renderer);
}
