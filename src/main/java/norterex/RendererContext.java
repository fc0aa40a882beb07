package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What renderers of repository rows look up: the revision entries of a repository.
 */
public interface RendererContext {

    /**
     * The entry of the repository at the path; with create set, an empty entry is made when none
     * exists.
     */
    @Nullable
    RevisionEntry findEntry(@NotNull Path repository, boolean create);
}
