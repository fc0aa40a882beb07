package norterex;

/**
 * An item shown in one row of a {@link RowContext}.
 */
public interface RowEntry {
}
