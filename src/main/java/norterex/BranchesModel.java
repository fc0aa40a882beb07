package norterex;

import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * The model of the branches shown in a repository tab.
 */
public final class BranchesModel {

    private final RepoContext context;

    public BranchesModel(@NotNull RepoContext context) {
        this.context = context;
    }

    @NotNull
    public RepoContext getContext() {
        return context;
    }
}
