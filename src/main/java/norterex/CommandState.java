package norterex;

/**
 * The state a command handler is started in, e.g. of the view that asked for it.
 */
public interface CommandState {
}
