package norterex;

/**
 * The severity a notice or advice is shown with.
 */
public enum Icon {
    INFO,
    WARNING,
    ERROR
}
