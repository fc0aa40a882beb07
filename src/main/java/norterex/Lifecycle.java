package norterex;

/**
 * Something that is shut down together with the application.
 */
public interface Lifecycle extends MainWindow {
    void shutdown();

    // Lets the main window show a change of the open repository windows or of the menus.
    void refresh();
}
