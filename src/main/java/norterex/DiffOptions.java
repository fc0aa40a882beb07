package norterex;

/**
 * Asked by a running comparison whether it is to go on.
 */
@FunctionalInterface
public interface DiffOptions {

    /**
     * @throws ComparisonCancelledException when the comparison was cancelled
     */
    void checkCancelled() throws ComparisonCancelledException;
}
