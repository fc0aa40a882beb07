package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a view shows: the filter preferences, and for the log the selected refs and their commits.
 */
public interface FilterOptions {

    @NotNull
    FilterPreferences getOptions();

    @Nullable
    RefSelection getSelection();

    @NotNull
    Set<CommitId> getRefSet();

    /**
     * The commits searched for: those of the selected refs.
     */
    @NotNull
    default Set<CommitId> getIds() {
        return getRefSet();
    }
}
