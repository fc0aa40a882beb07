package norterex;

/**
 * What is left to do on the UI thread after a command has run.
 */
public interface CommandResult extends Result {
}
