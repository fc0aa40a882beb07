/*
 * Callback that takes cache nodes and may throw OperationFailedException.
 */
package norterex;

public interface NodeConsumer {
  boolean consume(CacheNode node) throws OperationFailedException;
}
