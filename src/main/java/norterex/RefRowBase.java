package norterex;

/**
 * A row of the ref list, ordered by its sort key.
 */
public interface RefRowBase {

    long getSortKey();
}
