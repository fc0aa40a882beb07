package norterex;

/**
 * An iterator of commits
 */
public interface CommitIterator {

    boolean hasNext();

    /**
     * Untyped; callers cast to the type their source produces.
     */
    Object next();
}
