package norterex;

/**
 * Guards the access to a repository while a view works on it.
 */
public interface AccessLock {
}
