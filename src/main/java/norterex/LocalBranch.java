package norterex;

/**
 * The local branch an external tool is run for.
 */
public interface LocalBranch {
}
