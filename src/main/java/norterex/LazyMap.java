package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A map whose values are made by a function the first time their key is asked for.
 */
public final class LazyMap {

    private final Function function;
    private final Map<Object, Object> values = new HashMap<>();

    public LazyMap(@NotNull Function function) {
        this.function = function;
    }

    @NotNull
    public Object get(@NotNull Object key) {
        return values.computeIfAbsent(key, function);
    }
}
