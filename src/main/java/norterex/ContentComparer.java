package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Compares loaded contents.
 */
public final class ContentComparer {

    private ContentComparer() {
    }

    /**
     * True when both lists hold equal lines in the same order.
     */
    public static boolean equalLists(@Nullable List first, @Nullable List second) {
        return Objects.equals(first, second);
    }
}
