package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ties the lines of one side of a diff to the lines of the other side, so that both sides scroll
 * together.
 */
public final class DiffAnchor {
    @NotNull
    private final DiffAlignment alignment;
    @NotNull
    private final DiffSide side;

    public DiffAnchor(@NotNull DiffAlignment alignment, @NotNull DiffSide side) {
        this.alignment = alignment;
        this.side = side;
    }

    @NotNull
    public DiffSide getSide() {
        return side;
    }

    /** The line of the other side that stands next to the given line of this side. */
    public int getOtherLine(int line) {
        return side == DiffSide.RIGHT ? alignment.toFirst(line) : alignment.toSecond(line);
    }
}
