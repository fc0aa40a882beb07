package norterex;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for collections.
 */
public final class CollectionTools {
    private CollectionTools() {
    }

    /**
     * Whether both collections hold the same elements, ignoring order and duplicates.
     */
    public static boolean sameElements(@NotNull Collection first, @NotNull Collection second) {
        return new HashSet(first).equals(new HashSet(second));
    }
}
