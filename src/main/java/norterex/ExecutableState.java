package norterex;

import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

/**
 * A stored secondary executable (Mercurial): its path and whether it may be left empty.
 */
public interface ExecutableState {

    @Nullable
    Path getPath();

    void setPath(@Nullable Path path);

    boolean isAllowEmpty();
}
