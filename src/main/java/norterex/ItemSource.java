package norterex;

/**
 * Supplies the item a graph is laid out for, e.g. the committer whose commits are loaded.
 */
public interface ItemSource {
}
