package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Turns an item into the text shown for it.
 */
@FunctionalInterface
public interface Stringifier {
    @NotNull
    String toString(Object item);
}
