package norterex;

/**
 * An item shown as a row of a table, e.g. a commit of a journal.
 */
public interface TableItem {
}
