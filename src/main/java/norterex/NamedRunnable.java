package norterex;

/**
 * Work with a name, e.g. for the thread that runs it.
 */
public interface NamedRunnable extends Runnable {
    String getName();
}
