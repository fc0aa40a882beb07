package norterex;

/**
 * The application's main window.
 */
public interface MainWindow {
}
