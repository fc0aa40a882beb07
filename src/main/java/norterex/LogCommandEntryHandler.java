/*
 * Callback handed one changeset log entry per call; it may fail with OperationFailedException.
 */
package norterex;

public interface LogCommandEntryHandler {

	boolean handleLogEntry(HgChangeset logEntry) throws OperationFailedException;
}
