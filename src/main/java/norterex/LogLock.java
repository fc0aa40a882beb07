package norterex;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The lock of a log's entries.
 */
public final class LogLock extends ReentrantLock {
}
