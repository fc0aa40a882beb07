package norterex;

import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * The model of the file tree of a repository tab.
 */
public final class FileTreeModel {

    private final RepoContext context;

    public FileTreeModel(@NotNull RepoContext context) {
        this.context = context;
    }

    @NotNull
    public RepoContext getContext() {
        return context;
    }
}
