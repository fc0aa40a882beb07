package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the settings context of a chooser dialog for a repository.
 */
public interface HgContextSourceFactory {

    @NotNull
    HgContextSource createView(@NotNull RootedRepository repository);
}
