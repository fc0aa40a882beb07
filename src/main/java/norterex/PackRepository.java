package norterex;

/**
 * A directory provider that keeps repositories, and their pack files, open between uses.
 */
public interface PackRepository extends DirectoryProvider {

    /**
     * Logs the repositories kept open.
     */
    void logOpenRepositories();
}
