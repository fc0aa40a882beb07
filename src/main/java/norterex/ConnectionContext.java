package norterex;

/**
 * What a connection to a remote needs from its repository context.
 */
public interface ConnectionContext {
}
