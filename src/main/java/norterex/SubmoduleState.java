package norterex;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The state of a submodule: as the scanner finds its checkout (OK, URL_MISMATCH, SWITCHED,
 * NOT_INITIALIZED, NO_HEAD, UNKNOWN) and as the views show it to the user.
 */
public enum SubmoduleState {
    /** The checkout is at the commit the superproject records. */
    OK,
    /** The checkout's remote URL differs from the configured one. */
    URL_MISMATCH,
    /** The checkout is at another commit than the superproject records. */
    SWITCHED,
    NOT_INITIALIZED,
    /** The checkout exists but has no HEAD commit. */
    NO_HEAD,
    UNKNOWN,
    UP_TO_DATE,
    MODIFIED,
    DETACHED,
    CONFLICTED,
    OUTDATED,
    UNINITIALIZED,
    UNTRACKED_CONTENT,
    NEW_COMMITS,
    /** A nested repository the superproject does not list as submodule. */
    UNREGISTERED;

    /**
     * A new mutable set of the given states.
     */
    @NotNull
    public static Set<SubmoduleState> setOf(@NotNull SubmoduleState... states) {
        final Set<SubmoduleState> set = EnumSet.noneOf(SubmoduleState.class);
        for (SubmoduleState state : states) {
            set.add(state);
        }
        return set;
    }
}
