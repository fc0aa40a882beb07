package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides which changes of the working tree and index are taken: by the index status and the
 * working tree status of the file (from a file scan or from a status entry).
 */
@FunctionalInterface
public interface ChangeFilter {

    /** Takes every change. */
    ChangeFilter ALL = (indexStatus, fileStatus, entryStatus) -> true;

    /** The filter of a new log: every change. */
    @NotNull
    static ChangeFilter create() {
        return ALL;
    }

    /**
     * Whether a directory in the state is shown by the view filter even without changed entries;
     * with assumed set, an unchanged directory also needs assumed-unchanged files to be shown.
     */
    static boolean matches(@NotNull ChangeState state, @NotNull FilterSpec filter, boolean assumed) {
        switch (state) {
            case UNVERSIONED:
                return filter.getShowUnversioned();
            case IGNORED:
                return filter.getShowIgnored();
            default:
                return filter.getShowUnchanged() && (!assumed || filter.getShowUnchangedAssumed());
        }
    }

    boolean accepts(@Nullable IndexStatus indexStatus, @Nullable WorkingTreeStatusType fileStatus,
                    @Nullable WorkingTreeStatusType entryStatus);

    /**
     * A strict filter keeps an added file that is the target of a move apart from its source.
     */
    default boolean isStrict() {
        return false;
    }
}
