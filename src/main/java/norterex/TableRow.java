package norterex;

/**
 * A row of a table that knows its position.
 */
public interface TableRow {
    int getRowIndex();
}
