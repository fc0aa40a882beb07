package norterex;

/**
 * The commit graph of a log window, which ref colours are looked up for.
 */
public interface LogGraphComponent {
}
