package norterex;

import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * The model of the stashes shown in a repository tab.
 */
public final class StashesModel {

    private final RepoContext context;

    public StashesModel(@NotNull RepoContext context) {
        this.context = context;
    }

    @NotNull
    public RepoContext getContext() {
        return context;
    }
}
