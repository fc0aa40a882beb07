package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The text a tooltip shows; empty content shows no tooltip.
 */
public final class TooltipContent {

    private final StringBuilder text = new StringBuilder();

    @NotNull
    public TooltipContent append(@NotNull String value) {
        text.append(value);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
