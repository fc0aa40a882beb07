package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The message used for Subversion commits the user gave no message for.
 */
public final class SvnCommitMessages {

    @Nullable
    private static volatile String defaultMessage;

    private SvnCommitMessages() {
    }

    public static void setDefaultMessage(@Nullable String message) {
        defaultMessage = message;
    }

    @Nullable
    public static String getDefaultMessage() {
        return defaultMessage;
    }
}
