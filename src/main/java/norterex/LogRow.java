package norterex;

/**
 * A row of the log that can tell its revision number.
 */
public interface LogRow extends RowNumberable {
}
