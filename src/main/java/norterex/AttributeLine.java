package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line of a ".gitattributes" file: a pattern followed by its attributes, separated by white
 * space. Comments and empty lines hold no pattern.
 */
public final class AttributeLine extends IgnoreLine {

    public AttributeLine(@NotNull String text) {
        setText(text);
    }

    @Override
    @Nullable
    protected GlobPattern parsePattern(@NotNull String text) {
        final String trimmed = text.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return null;
        }
        return new GlobPattern(trimmed.split("\\s+", 2)[0]);
    }

    /** Keeps the attributes: the text is the line as written. */
    @Override
    public void refreshText() {
    }
}
