package norterex;

import java.io.IOException;

/**
 * The conflict solver cannot be opened for a file, e.g. because a stage of it is missing.
 */
public class SolverUnavailableException extends IOException {

    public SolverUnavailableException(String message) {
        super(message);
    }

    public SolverUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
