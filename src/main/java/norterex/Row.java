package norterex;

/**
 * A row of a settings dialog's layout; pages added with the same row are shown side by side.
 */
public interface Row {
}
