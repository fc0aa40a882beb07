package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes plain text into a renderer, turning the parts it recognizes into links.
 */
public interface LinkHandler {
    /**
     * Recognizes nothing and writes the text as it is.
     */
    LinkHandler DEFAULT = (text, renderer) -> renderer.append(text);

    void appendText(@NotNull String text, @NotNull Renderer renderer);
}
