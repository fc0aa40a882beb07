package norterex;

/**
 * Guards the entries of the output view while they are changed.
 */
public interface CleanLock {

    void acquire();

    void release();
}
