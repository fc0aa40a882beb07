package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the collections shared state is kept in.
 */
public final class CollectionFactory {
    private CollectionFactory() {
    }

    @NotNull
    public static <K, V> Map<K, V> createMap() {
        return new HashMap<>();
    }
}
