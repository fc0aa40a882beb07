package norterex;

/**
 * Shows whether work is running.
 */
public interface BusyIndicator extends BusyStateListener {

    boolean isBusy();

    /**
     * Back to the idle state, whatever was set before.
     */
    void reset();
}
