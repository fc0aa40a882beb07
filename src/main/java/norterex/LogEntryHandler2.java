package norterex;

/**
 * Return false to stop receiving further entries.
 */
public interface LogEntryHandler2 {

	boolean handleLogEntry(HgChangeset logEntry) throws GitException2;
}
