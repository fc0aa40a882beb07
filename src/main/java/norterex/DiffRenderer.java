package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the texts shown in the diff and details panes: comment bodies and commit details, line
 * by line, with web addresses as links.
 */
public final class DiffRenderer {
    private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"]+[^\\s<>\".,;:!?)\\]]");

    private DiffRenderer() {
    }

    /**
     * Writes the text in the given style; the style the renderer had before is restored after.
     */
    public static void renderText(@NotNull String text, @NotNull Renderer renderer, @Nullable Style style,
                                  @NotNull RenderOptions options) {
        final Style previous = renderer.getStyle();
        renderer.setStyle(style);
        final String[] lines = text.split("\r?\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                renderer.appendLineBreaks(1);
            }
            appendLine(lines[i], renderer);
        }
        renderer.setStyle(previous);
    }

    /** Writes the details of a commit; nothing for none. */
    public static void renderDetails(@Nullable Object details, @NotNull Renderer renderer, @NotNull RenderOptions options) {
        if (details == null) {
            return;
        }
        final String text = details.toString();
        if (text.isEmpty()) {
            return;
        }
        renderText(text, renderer, renderer.getStyle(), options);
    }

    private static void appendLine(@NotNull String line, @NotNull Renderer renderer) {
        final Matcher matcher = URL.matcher(line);
        int start = 0;
        while (matcher.find()) {
            if (matcher.start() > start) {
                renderer.append(line.substring(start, matcher.start()));
            }
            renderer.appendLink(matcher.group(), matcher.group());
            start = matcher.end();
        }
        if (start < line.length()) {
            renderer.append(line.substring(start));
        }
    }
}
