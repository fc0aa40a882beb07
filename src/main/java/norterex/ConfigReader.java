package norterex;

/**
 * Reads the configuration values of the repositories.
 */
public interface ConfigReader {
}
