package norterex;

/**
 * The kind of a message dialog, which decides its icon.
 */
public enum MessageType {
    DEFAULT,
    WARNING
}
