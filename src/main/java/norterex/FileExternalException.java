package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An SVN external points to a file, which cannot become a Git submodule.
 */
public class FileExternalException extends Exception {

    public FileExternalException(@NotNull String message) {
        super(message);
    }
}
