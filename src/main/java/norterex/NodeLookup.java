package norterex;

/**
 * Maps a key object to its node entry.
 */
public abstract class NodeLookup {
    public abstract NodeEntry lookup(Object obj);
}
