package norterex;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Kinds of local changes a repository can have.
 */
public enum RepoFlags {
    /** Changes in the working directory. */
    WORKING,
    /** Changes staged for the next commit. */
    STAGED;

    @NotNull
    public static Set<RepoFlags> of(@NotNull RepoFlags... flags) {
        final Set<RepoFlags> result = EnumSet.noneOf(RepoFlags.class);
        result.addAll(Arrays.asList(flags));
        return result;
    }
}
