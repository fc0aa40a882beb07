package norterex;

/**
 * Writes diagnostic details, e.g. for a log entry about an unexpected state.
 */
public interface DetailProvider {

    void appendDetails(StringBuilder out);
}
