package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the ignore patterns that matched, in the order they were reported.
 */
public final class MatchCallback {

    private final List<IgnorePattern> matches = new ArrayList<>();

    public void onMatch(@NotNull IgnorePattern pattern) {
        matches.add(pattern);
    }

    @NotNull
    public List<IgnorePattern> getMatches() {
        return Collections.unmodifiableList(matches);
    }
}
