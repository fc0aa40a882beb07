package norterex;

/**
 * Handles the connections a command opens to remotes, e.g. by answering credential prompts; it
 * prepares each opened connection before use.
 */
public interface ConnectionHandler extends ConnectionProvider {
}
