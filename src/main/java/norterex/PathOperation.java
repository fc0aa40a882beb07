package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * An operation on selected paths, e.g. saving a file to the index.
 */
public abstract class PathOperation extends BaseRepoOperation {

    protected PathOperation(@NotNull Collection paths) {
        super(paths);
    }
}
