package norterex;

/**
 * What the blame window shows: the blame of the file, or where its lines originate from.
 */
public enum ViewMode {
    blame,
    blameOrigin
}
