package norterex;

/**
 * The environment handed to the actions of a repository window.
 */
public interface OperationOptions extends ActionEnvironment {
}
