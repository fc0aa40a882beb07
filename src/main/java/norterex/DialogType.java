package norterex;

/**
 * The kind of a message dialog, shown by its icon.
 */
public enum DialogType {
    QUESTION,
    INFORMATION,
    WARNING,
    ERROR
}
