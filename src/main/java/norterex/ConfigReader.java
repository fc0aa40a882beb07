package norterex;

import java.util.Set;

/**
 * Reads the configuration values of the repositories.
 */
public interface ConfigReader {

    Set<StoredRepository> getRepositories();
}
