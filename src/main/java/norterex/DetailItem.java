package norterex;

/**
 * An item of the details list of a view, e.g. a file.
 */
public interface DetailItem {
}
