package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A text range that is to be styled.
 */
public final class StyledValue {

    @NotNull
    private final TextRange range;

    public StyledValue(@NotNull TextRange range) {
        this.range = range;
    }

    @NotNull
    public TextRange getRange() {
        return range;
    }
}
