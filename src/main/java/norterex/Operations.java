package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * The models of a repository tab that operations update (changes, file tree, branches,
 * stashes), in that order; disposing releases them.
 */
public final class Operations implements StatusTracker {

    private final List models;
    private final StateSource stateSource;
    private final RepoContext context;
    private final NodeViewer nodeViewer;
    private final RepoLoader loader;
    private final DialogParent dialogParent;

    public Operations(@NotNull List models, @NotNull StateSource stateSource, @NotNull RepoContext context, @NotNull NodeViewer nodeViewer,
                      @NotNull RepoLoader loader, @NotNull DialogParent dialogParent) {
        this.models = new ArrayList(models);
        this.stateSource = stateSource;
        this.context = context;
        this.nodeViewer = nodeViewer;
        this.loader = loader;
        this.dialogParent = dialogParent;
    }

    @NotNull
    public List getModels() {
        return models;
    }

    @NotNull
    public DialogParent getDialogParent() {
        return dialogParent;
    }

    public void dispose() {
        models.clear();
    }

    /** The models keep no status per repository, so there is nothing to drop for a closed one. */
    @Override
    public void forget(@NotNull java.nio.file.Path repository) {
    }
}
