package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The header row of a blame position; clicking it shows or hides the position's rows.
 */
public final class PositionRow {
    @NotNull
    private final Repository9 position;

    public PositionRow(@NotNull Repository9 position) {
        this.position = position;
    }

    @NotNull
    public Repository9 getPosition() {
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
