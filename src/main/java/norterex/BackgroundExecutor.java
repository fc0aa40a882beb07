/*
 * Runs a background task under a title and a message text.
 */
package norterex;

public interface BackgroundExecutor {
    void execute(String title, String model, BackgroundTask task);
}
