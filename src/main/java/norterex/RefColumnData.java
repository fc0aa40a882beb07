package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The ref groups found by a tracker, one result per pass over the commit graph.
 */
public final class RefColumnData {

    @NotNull
    private final List passes;

    RefColumnData(@NotNull List passes) {
        this.passes = Collections.unmodifiableList(passes);
    }

    @NotNull
    public List getPasses() {
        return passes;
    }
}
