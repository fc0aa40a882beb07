package norterex;

/**
 * Adds nothing to NodeConsumer; NodeCache2.walk takes it to turn GitException2 into an unchecked
 * exception.
 */
public interface NodeVisitor3 extends NodeConsumer {
}
