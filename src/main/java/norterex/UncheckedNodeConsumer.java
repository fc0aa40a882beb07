package norterex;

/**
 * Adds nothing to NodeConsumer; NodeDatabase.walk takes it to turn OperationFailedException into an unchecked
 * exception.
 */
public interface UncheckedNodeConsumer extends NodeConsumer {
}
