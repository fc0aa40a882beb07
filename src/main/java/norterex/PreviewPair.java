package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two texts to compare with the source of each side and an optional label.
 */
public class PreviewPair {

    private final PreviewSide contentPair;
    private final ContentSource first;
    private final ContentSource second;
    private final String label;

    public static PreviewPair copyOf(PreviewPair pair)
    {
        // Copy with the texts normalized by PreviewSide; sources and label are shared with the
        // original.
        return new PreviewPair(PreviewSide.normalized(pair.contentPair),
                pair.first, pair.second, pair.label);
    }

    public PreviewPair(@NotNull PreviewSide contentPair, @NotNull ContentSource first,
                       @NotNull ContentSource second) {
        this(contentPair, first, second, null);
    }

    public PreviewPair(@NotNull PreviewSide contentPair, @NotNull ContentSource first, @NotNull ContentSource second,
                       @Nullable String label) {
        this.contentPair = contentPair;
        this.first = first;
        this.second = second;
        this.label = label;
    }

    public @NotNull PreviewText getFirstText() {
        return contentPair.getFirst();
    }

    public @NotNull PreviewText getSecondText() {
        return contentPair.getSecond();
    }

    public @NotNull ContentSource getFirstContent() {
        return first;
    }

    public @NotNull ContentSource getSecondContent() {
        return second;
    }

    public @Nullable String getLabel() {
        return label;
    }

}
