package norterex;

/**
 * Return false to stop receiving further entries.
 */
public interface LogEntryHandler2 {

	boolean handleLogEntry(LogEntry2 logEntry) throws GitException2;
}
