package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the commit that replaced a commit during history rewriting.
 */
public interface CommitMapper {

    /**
     * The rewritten id of the commit, or null if it was not rewritten.
     */
    @Nullable
    GitObjectId peel(@NotNull GitObjectId commit);
}
