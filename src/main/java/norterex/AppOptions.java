package norterex;

/**
 * Options stored with the application installation that take effect at the next start; each
 * change of them is counted.
 */
public interface AppOptions {

    /**
     * Grows with every change of the options.
     */
    int getChangeCount();
}
