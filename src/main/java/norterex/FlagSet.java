/*
 * Builds the set of history operations the repository's feature support reports, once per call to
 * fromRepository: each known operation is asked in turn and only the supported ones are kept.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The history operations a Mercurial repository has enabled.
 */
public final class FlagSet {

    @NotNull
    private final Set<HistoryOperation> flags;

    private FlagSet(@NotNull Set<HistoryOperation> flags) {
        this.flags = flags;
    }

    @NotNull
    public static FlagSet fromRepository(@NotNull LocalHgRepository repository) {
        final FeatureSupport support = FeatureSupport.of(repository);
        final Set<HistoryOperation> flags = new HashSet<>();
        for (HistoryOperation operation : HistoryOperation.VALUES) {
            if (support.supports(operation)) {
                flags.add(operation);
            }
        }
        return new FlagSet(flags);
    }

    @NotNull
    public Set<HistoryOperation> getFlags() {
        // The caller gets the held set itself, not a copy.
        return flags;
    }
}
