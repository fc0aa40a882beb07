package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides how a row shows from its value and the state around it.
 *
 * @param <T> the row value
 * @param <S> the state the decision may depend on
 */
public abstract class AbstractStyler<T, S> {

    @NotNull
    protected abstract RowVisibility computeStyle(@NotNull T cellValue, @Nullable S state);

    /**
     * Whether the row shows.
     */
    public final boolean isVisible(@NotNull T cellValue, @Nullable S state) {
        return computeStyle(cellValue, state) == RowVisibility.visible;
    }
}
