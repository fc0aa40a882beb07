package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a handle of a repository for reading its history; problems are reported to the dialog
 * parent of the language choice.
 */
public interface ContextFactory {

    @NotNull
    RepoLease open(@NotNull RootedRepository repository, int mode, @NotNull DialogParent languageChoice);
}
