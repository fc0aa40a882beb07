package norterex;

/**
 * Watches a directory tree in the file system until closed.
 */
public interface Watcher extends AutoCloseable {

    @Override
    void close();
}
