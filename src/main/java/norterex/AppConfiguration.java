package norterex;

/**
 * The application's configuration that compare and index editor windows read.
 */
public interface AppConfiguration {
}
