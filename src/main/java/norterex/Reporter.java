package norterex;

/**
 * Reports errors of a repository to the user.
 */
public interface Reporter {
}
