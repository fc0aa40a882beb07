package norterex;

/**
 * An iterator over entries that supports pushback
 */
public interface LogIterator extends CommitIterator {

    /**
     * pushes an object back in the iterator. This object is then
     * used for the next call to {@link #next()}.
     * @param o the object to push back.
     */
    void push(Object o);
}
