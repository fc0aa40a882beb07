package norterex;

/**
 * A log command is the source of log entries.
 */
public interface LogCommand2 extends CommitSource {

    /**
     * open a new log iterator.
     *
     * @return a new iterator
     */
    @Override
    LogIterator open() throws CommitWalkException;
}
