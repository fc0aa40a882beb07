package norterex;

/**
 * Stored data, such as saved credentials, could not be loaded.
 */
public class LoadException extends Exception {
    public LoadException() {
        super();
    }

    public LoadException(String message) {
        super(message);
    }

    public LoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
