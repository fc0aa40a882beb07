package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A ref name or ref file does not denote a valid ref.
 */
public class InvalidRefException extends RuntimeException {

    public InvalidRefException() {
    }

    public InvalidRefException(@Nullable String message) {
        super(message);
    }
}
