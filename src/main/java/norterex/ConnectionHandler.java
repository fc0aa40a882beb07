package norterex;

/**
 * Handles the connections a command opens to remotes, e.g. by answering credential prompts.
 */
public interface ConnectionHandler {
}
