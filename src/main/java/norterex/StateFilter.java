/*
 * A scan filter that matches file entries whose status type is in a set fixed at construction.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Accepts files whose status is one of a fixed set.
 */
public final class StateFilter implements ScanConfiguration {
    private final Set states;

    public StateFilter(@NotNull Set states) {
        // Copying before wrapping means later changes to the caller's set do not reach the filter.
        this.states = Collections.unmodifiableSet(new HashSet(states));
    }

    public boolean accepts(@Nullable FileStatus status) {
        // A null status is never accepted.
        return status != null && states.contains(status);
    }

    @Override
    public boolean doesMatch(@NotNull FileStatusEntry status) {
        return accepts(status.getType());
    }
}
