/*
 * Holder that PreviewPacket reads after a DiffProvider load; its fields are final. The two texts
 * come from one PreviewSide, while each side's BlockMode and the optional label are carried
 * alongside. copyOf is used when line separators are to be ignored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two texts to compare with the block mode of each side and an optional label.
 */
public class PreviewPair {

    private final PreviewSide contentPair;
    private final BlockMode first;
    private final BlockMode second;
    private final String label;

    public static PreviewPair copyOf(PreviewPair pair)
    {
        // The new pair takes its sides from PreviewSide.normalized and carries over both modes and
        // the label.
        return new PreviewPair(PreviewSide.normalized(pair.contentPair),
                pair.first, pair.second, pair.label);
    }

    public PreviewPair(@NotNull PreviewSide contentPair, @NotNull BlockMode first,
                       @NotNull BlockMode second) {
        // This shorter constructor leaves the label null.
        this(contentPair, first, second, null);
    }

    public PreviewPair(@NotNull PreviewSide contentPair, @NotNull BlockMode first, @NotNull BlockMode second,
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

    public @NotNull BlockMode getFirstContent() {
        return first;
    }

    public @NotNull BlockMode getSecondContent() {
        return second;
    }

    public @Nullable String getLabel() {
        return label;
    }

}
