package norterex;

/**
 * A log command is the source of log entries.
 */
public interface SvnLogCommand extends CommitSource {

    /**
     * open a new log iterator.
     *
     * @return a new iterator
     */
    @Override
    LogIterator open() throws CommitWalkException;
}
