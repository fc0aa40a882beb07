package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a file name is matched against what the user typed to find a file.
 */
public interface FilePattern {

    boolean matches(@NotNull String fileName, @NotNull String query);
}
