package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The repository search filter used without user rules: every path is searched.
 */
public final class DefaultPathFilter implements SearchPathFilter {
    @Override
    public boolean includes(@NotNull Path path) {
        return true;
    }

    @Override
    public boolean excludes(@NotNull Path path) {
        return false;
    }
}
