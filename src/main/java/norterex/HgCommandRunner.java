package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the Mercurial commands of a window's repositories: opens the repositories from the
 * window's store, one holder per repository at a time, and runs the Mercurial executable in
 * them. Problems are reported to the dialog parent.
 */
public final class HgCommandRunner {

    @NotNull
    private final RepositoryListener store;
    @Nullable
    private final Path executable;
    @NotNull
    private final DialogParent dialogParent;

    /**
     * @param store        hands out the repositories, see {@link RepositoryPool}
     * @param executable   the Mercurial executable; null runs the "hg" found on the PATH
     * @param dialogParent the parent of the dialogs of the commands
     */
    public HgCommandRunner(@NotNull RepositoryListener store, @Nullable Path executable, @NotNull DialogParent dialogParent) {
        this.store = store;
        this.executable = executable;
        this.dialogParent = dialogParent;
    }

    @NotNull
    public DialogParent getDialogParent() {
        return dialogParent;
    }

    /**
     * Takes the repository at the root from the store and opens it; it waits while another holder
     * has it, requests of a lower priority number going first. The repository must be handed back
     * with {@link LocalHgRepository#register()}.
     */
    @NotNull
    public LocalHgRepository openRepository(@NotNull Path root, int priority) {
        final LocalHgRepository repository = store instanceof PrioritizedRepositoryProvider
                                       ? ((PrioritizedRepositoryProvider) store).getPrioritizedRepository(root, priority)
                                       : store.getRepository(root);
        try {
            repository.openDefault();
        }
        catch (RuntimeException e) {
            repository.register();
            throw e;
        }
        return repository;
    }

    /**
     * Runs the Mercurial executable in the root directory of the repository.
     */
    @NotNull
    public GitExecutor createExecutor(@NotNull RootedRepository repository) {
        return new HgExecutor(executable, repository.getPath());
    }
}
