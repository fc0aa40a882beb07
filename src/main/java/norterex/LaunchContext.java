package norterex;

/**
 * How processes are launched, e.g. with which environment and privileges.
 */
public interface LaunchContext {
}
