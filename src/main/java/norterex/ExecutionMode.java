package norterex;

/**
 * Where a task is run.
 */
public enum ExecutionMode {
    /** On the calling thread, in the environment the caller has opened. */
    on
}
