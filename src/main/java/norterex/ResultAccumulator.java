package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the result of each pass of a tracker.
 */
final class ResultAccumulator {

    private final List passes = new ArrayList();

    void add(@NotNull Object result) {
        passes.add(result);
    }

    /**
     * The results collected so far.
     */
    @NotNull
    Object get() {
        return new RefColumnData(new ArrayList(passes));
    }
}
