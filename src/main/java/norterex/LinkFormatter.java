/*
 * Splits text at http, https and ftp addresses: each becomes a renderer link with the address as
 * both text and target, and the text around them goes to the handler.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Renders link text: web addresses become links, the text around them goes to the link handler.
 */
public final class LinkFormatter {
    private static final Pattern URL = Pattern.compile("\\b(?:https?|ftp)://[^\\s<>\"]*[^\\s<>\".,;:!?)\\]']");

    private LinkFormatter() {
    }

    public static void format(@NotNull String text, @NotNull LinkHandler handler, @NotNull Renderer renderer) {
        final Matcher matcher = URL.matcher(text);
        int offset = 0;
        while (matcher.find()) {
            if (matcher.start() > offset) {
                handler.appendText(text.substring(offset, matcher.start()), renderer);
            }
            renderer.appendLink(matcher.group(), matcher.group());
            offset = matcher.end();
        }
        if (offset < text.length()) {
            handler.appendText(text.substring(offset), renderer);
        }
    }
}
