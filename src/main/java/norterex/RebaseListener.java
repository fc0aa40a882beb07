package norterex;

/**
 * Follows a rebase session: the session hands it the progress of the rebase.
 */
public interface RebaseListener {
}
