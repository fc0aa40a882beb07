package norterex;

/**
 * The table cell a renderer renders into: its row and column.
 */
public interface CellInfo {
}
