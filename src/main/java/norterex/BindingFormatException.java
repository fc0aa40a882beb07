package norterex;

/**
 * Text that does not have the expected format: a URL, path, ref name, object id or a stored
 * setting that cannot be parsed.
 */
public class BindingFormatException extends RuntimeException {

    public BindingFormatException(String message) {
        super(message);
    }

    public BindingFormatException(Throwable cause) {
        super(cause);
    }
}
