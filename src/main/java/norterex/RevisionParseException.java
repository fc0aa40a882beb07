package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A git-svn setting (a branch binding, an externals definition, a remote file) has a wrong format.
 */
public class RevisionParseException extends GitSvnException {

    public RevisionParseException(@Nullable String message) {
        super(message);
    }

    public RevisionParseException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public RevisionParseException(@NotNull Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
