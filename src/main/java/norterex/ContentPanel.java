package norterex;

/**
 * The content a frame shows.
 */
public interface ContentPanel {
}
