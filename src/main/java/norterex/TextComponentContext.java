package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Source of what text components share: their handler, colors, text and highlight settings.
 */
public interface TextComponentContext {
    @NotNull
    TextHandle getHandler();

    @NotNull
    DiffBackgroundColors getColorScheme();

    @NotNull
    TextSettings getTextSettings();

    @NotNull
    SyntaxHighlightSettings getHighlightSettings();
}
