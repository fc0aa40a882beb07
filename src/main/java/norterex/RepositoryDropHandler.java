package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Files dropped on the repository tree of a Mercurial project window: each file within an open
 * repository is handed to the change actions, e.g. to be added.
 */
public final class RepositoryDropHandler {
    @NotNull
    private final ViewActions viewActions;
    @NotNull
    private final ChangeActionDispatcher dispatcher;

    /**
     * @param commands     compares the files of the repositories
     * @param tools        compares with the external tools
     * @param actions      the window's actions
     */
    public RepositoryDropHandler(@NotNull ViewActions viewActions, @NotNull CompareHandler commands, @NotNull CompareHandler tools,
                                 @NotNull ChangeActionDispatcher dispatcher, @NotNull ActionCatalog actions) {
        this.viewActions = viewActions;
        this.dispatcher = dispatcher;
    }

    public void drop(@NotNull List<Path> files) {
        for (Path file : files) {
            final LocalRepository repository = findRepository(file);
            if (repository != null) {
                final Path relative = repository.getPath().relativize(file);
                dispatcher.addFile(new DataSourceImpl(repository.getRepository(),
                        RepoPath.fromRelative(relative.toString().replace('\\', '/'))));
            }
        }
    }

    /** The innermost open repository that holds the file. */
    @Nullable
    private LocalRepository findRepository(@NotNull Path file) {
        LocalRepository found = null;
        for (LocalRepository repository : (List<LocalRepository>) viewActions.getOpenRepositories()) {
            if (file.startsWith(repository.getPath())
                && (found == null || repository.getPath().getNameCount() > found.getPath().getNameCount())) {
                found = repository;
            }
        }
        return found;
    }
}
