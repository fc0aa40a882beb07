package norterex;

/**
 * Something that is shut down together with the application.
 */
public interface Lifecycle extends MainWindow {
    void shutdown();
}
