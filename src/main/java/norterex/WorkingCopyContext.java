package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The working copy an action context is about: whether it can be used, which kinds of local
 * changes it has, and the state of the entry selected in it.
 */
public interface WorkingCopyContext {

    /**
     * True while the working copy exists and can be worked on.
     */
    boolean isAvailable();

    /**
     * The kinds of local changes the working copy has.
     */
    @NotNull
    Set<RepoFlags> getFlags();

    /**
     * True if the working copy has all of the kinds of changes.
     */
    default boolean hasFlags(@NotNull Set<RepoFlags> flags) {
        return getFlags().containsAll(flags);
    }

    /**
     * True if the working copy has any of the kinds of changes.
     */
    default boolean hasAnyFlag(@NotNull Set<RepoFlags> flags) {
        for (RepoFlags flag : flags) {
            if (getFlags().contains(flag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The state of the entry selected in the working copy, null while none is.
     */
    @Nullable
    RevisionState getRevisionState();
}
