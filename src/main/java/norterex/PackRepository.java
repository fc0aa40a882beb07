package norterex;

/**
 * A directory provider that keeps repositories, and their pack files, open between uses.
 */
public interface PackRepository extends DirectoryProvider {

    /**
     * Closes the pack files of the repositories kept open.
     */
    void closePacks();
}
