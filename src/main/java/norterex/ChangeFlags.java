package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The kinds a change event stands for.
 */
public final class ChangeFlags {
    private static final ChangeFlags NONE = new ChangeFlags(Collections.emptySet());

    private final Set<ChangeKind> kinds;

    private ChangeFlags(@NotNull Set<ChangeKind> kinds) {
        this.kinds = kinds;
    }

    /**
     * No particular kind: the event only tells that something below its path changed.
     */
    @NotNull
    public static ChangeFlags none() {
        return NONE;
    }

    @NotNull
    public Set<ChangeKind> getKinds() {
        return kinds;
    }
}
