package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the SVN properties of a path of a Git-SVN repository.
 */
public interface PropertyProvider {
    PropertyProvider DEFAULT = SvnPropertyProvider.DEFAULT;

    /** Property values by name. */
    @NotNull
    Map getProperties(@NotNull GitSvnRepository repository, @NotNull String path, @NotNull GitTreeEntry entry);
}
