package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The header row of a blame position; clicking it shows or hides the position's rows.
 */
public final class PositionRow {
    @NotNull
    private final BlamePosition position;

    public PositionRow(@NotNull BlamePosition position) {
        this.position = position;
    }

    @NotNull
    public BlamePosition getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PositionRow && Objects.equals(position, ((PositionRow) o).position);
    }

    @Override
    public int hashCode() {
        return position.hashCode();
    }

    @Override
    public String toString() {
        return position.getInfo().getName();
    }
}
