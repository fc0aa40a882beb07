package norterex;

/**
 * The application window as a repository context holds it: its tool windows (e.g. compare
 * windows) belong to it.
 */
public interface PropertiesHolder extends WindowContext {
}
