package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Drop support of a list view: items inserted at a row, or moved from a position to a row.
 */
public interface ListChangeCallback {
    boolean acceptsInsert(@NotNull List items, int row);

    boolean acceptsMove(@NotNull List items, int row, int position);

    void applyInsert(@NotNull List items, int row);

    void applyMove(@NotNull List items, int row, int position);
}
