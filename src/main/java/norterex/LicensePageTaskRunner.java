package norterex;

/**
 * A setup page that waits for background work before the user may go on.
 */
public interface LicensePageTaskRunner {

    /**
     * Releases the page: the background work is done and the user may proceed.
     */
    void setAgreed(boolean agreed);
}
