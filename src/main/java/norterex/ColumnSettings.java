package norterex;

/**
 * The columns a file list shows and their widths.
 */
public interface ColumnSettings {
}
