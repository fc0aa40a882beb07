/*
 * Resolves a given ref to a commit or null, and exposes an optional ref.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefCommitResolver {

    @Nullable
    CommitId resolve(@NotNull GitRef ref);

    @Nullable
    GitRef getRef();

}
