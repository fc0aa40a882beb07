package norterex;

import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

/**
 * The stored Git executable: its path, whether it may be left empty and the flag that tells to
 * use the Git-Flow support of that executable.
 */
public interface ExecutableConfig {

    @Nullable
    Path getPath();

    void setPath(@Nullable Path path);

    boolean isAllowEmpty();

    boolean isFlagSet();

    void setFlag(boolean flag);
}
