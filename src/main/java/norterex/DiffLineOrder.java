package norterex;

import java.util.Comparator;

/**
 * Orders of diff line items.
 */
public final class DiffLineOrder {

    /** By line; items of the same line keep their order (the sort is stable). */
    public static final Comparator<DiffLine> BY_LINE = Comparator.comparingInt(DiffLine::getLine);

    private DiffLineOrder() {
    }
}
