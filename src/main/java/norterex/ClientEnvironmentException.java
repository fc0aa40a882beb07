package norterex;

/**
 * Unchecked failure to create or use a repository client environment.
 */
public class ClientEnvironmentException extends RuntimeException {
}
