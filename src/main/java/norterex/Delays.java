package norterex;

/**
 * Short waits, e.g. to let the file system settle after a refresh.
 */
public final class Delays {
    private Delays() {
    }

    /**
     * Sleeps for the given number of seconds; an interrupt ends the wait early and stays set.
     */
    public static void pause(double seconds) {
        try {
            Thread.sleep(Math.round(seconds * 1000));
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
