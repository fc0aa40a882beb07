package norterex;

/**
 * Told when work starts and stops.
 */
public interface BusyStateListener {
    void setBusy(boolean busy);
}
