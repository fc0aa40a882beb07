package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * What one paint pass of a tree draws with: the GC, and values computed once for the pass.
 */
public final class TreePaintContext {
    @NotNull
    private final GC gc;
    private final Map<Object, Object> values = new HashMap<>();

    public TreePaintContext(@NotNull GC gc) {
        this.gc = gc;
    }

    @NotNull
    public GC getGC() {
        return gc;
    }

    /** The value for the key, computed on first use in the pass. */
    @NotNull
    public Object get(@NotNull Object key, @NotNull Function<Object, Object> compute) {
        return values.computeIfAbsent(key, compute);
    }
}
