package norterex;

/**
 * Tells a running operation whether it has been cancelled.
 */
public interface CancelToken extends ProgressMonitor {

    /**
     * Never cancelled.
     */
    CancelToken NONE = () -> false;

    @Override
    boolean isCancelled();
}
