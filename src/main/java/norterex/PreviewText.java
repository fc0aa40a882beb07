package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One side's text of a comparison, as lines that keep their line separators.
 */
public interface PreviewText {

    /**
     * False for contents that have no lines to compare, e.g. binary or missing ones.
     */
    boolean hasLines();

    @NotNull
    List<String> getLines();

    /**
     * True when the line separators could not be read reliably, e.g. after a conversion.
     */
    boolean isLineSeparatorsUnsure();

    boolean isBinary();
}
