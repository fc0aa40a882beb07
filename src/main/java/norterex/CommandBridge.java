package norterex;

/**
 * Connects a repository window to the commands run on its repository.
 */
public interface CommandBridge {
}
