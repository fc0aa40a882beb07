package norterex;

/**
 * Tells a running operation whether it has been cancelled.
 */
public interface CancelToken {

    /**
     * Never cancelled.
     */
    CancelToken NONE = () -> false;

    boolean isCancelled();
}
