package norterex;

/**
 * What an operation reports about its outcome, for the items it ran on.
 */
public interface OperationResult {
}
