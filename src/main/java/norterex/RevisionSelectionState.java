package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an action context has selected on the revision side: whether it shows a revision rather
 * than files, the states of that revision, and its revision state.
 */
public interface RevisionSelectionState {

    /**
     * True while a revision, not a file selection, is what the context shows.
     */
    boolean isRevisionMode();

    /**
     * The states (RepoStates) of the selected revision.
     */
    @NotNull
    Set<RepoStates> getStates();

    /**
     * The selected revision's state, null while none is selected.
     */
    @Nullable
    RevisionState getRevisionState();

    /**
     * True if the revision has every one of the states.
     */
    default boolean matchesAll(@NotNull Set states) {
        return getStates().containsAll(states);
    }

    /**
     * True if the revision has any of the states.
     */
    default boolean matchesAny(@NotNull Set states) {
        for (Object state : states) {
            if (getStates().contains(state)) {
                return true;
            }
        }
        return false;
    }
}
