package norterex;

import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * The model of the changes shown in a repository tab.
 */
public final class ChangesStateModel {

    private final RepoContext context;

    public ChangesStateModel(@NotNull RepoContext context) {
        this.context = context;
    }

    @NotNull
    public RepoContext getContext() {
        return context;
    }
}
