package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stored state of a window layout: which of its layouts the user chose, and the weights of
 * its split groups by key.
 */
public interface LayoutContext {

    /** Whether the alternate layout is used instead of the default one. */
    boolean isAlternateLayout();

    /** The stored weights of the group, null when none are stored. */
    @Nullable
    int[] getWeights(@NotNull String groupKey);

    void setWeights(@NotNull String groupKey, @NotNull int[] weights);
}
