package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Hands out an object when it is asked for, e.g. a path that may change over time.
 */
@FunctionalInterface
public interface ObjectSupplier {

    @Nullable
    Object createObject();
}
