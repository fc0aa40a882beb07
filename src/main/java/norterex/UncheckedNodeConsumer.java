package norterex;

/**
 * Adds nothing to NodeConsumer; NodeDatabase.walk takes it to turn GitException2 into an unchecked
 * exception.
 */
public interface UncheckedNodeConsumer extends NodeConsumer {
}
