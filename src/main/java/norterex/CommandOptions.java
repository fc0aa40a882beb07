package norterex;

/**
 * The options a command is run with.
 */
public interface CommandOptions {
}
