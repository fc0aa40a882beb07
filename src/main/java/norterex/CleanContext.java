package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action that cleans a working tree; the clean runs in the session of its repository window.
 */
public abstract class CleanContext extends AbstractRepoAction {
    @NotNull
    final RepoView session;

    protected CleanContext(@NotNull RepoView view) {
        super(view);
        this.session = view;
    }
}
