package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles an action on a repository and its selected commit, which may be null; its dialogs open
 * over the owner.
 */
public interface CommitActionHandler {
    void handle(@NotNull RootedRepository repository, @Nullable CommitId commit);

    DialogParent getOwner();
}
