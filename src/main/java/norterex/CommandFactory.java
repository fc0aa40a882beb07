package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the Mercurial commands of a repository.
 */
public interface CommandFactory extends CommandProvider, Ev {

    @NotNull
    HgCommand create(@NotNull Repository7 repository);

    @NotNull
    HgCommand create(@NotNull Repository7 repository, int flags);
}
