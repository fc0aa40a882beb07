package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a text to a renderer, e.g. with the issue ids in it turned into links.
 */
public interface StringSink {

    void accept(@NotNull String text, @NotNull Renderer renderer);
}
