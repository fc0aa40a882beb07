package norterex;

/**
 * A comparison stopped because its task was cancelled.
 */
public class ComparisonCancelledException extends Exception {

    public ComparisonCancelledException() {
        super("Comparison cancelled.");
    }
}
