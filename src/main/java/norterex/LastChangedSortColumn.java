/*
 * Gives each row its raw change time as a long, with -1 for files that are not working-tree
 * entries; it is added hidden next to LastChangedColumn.
 */
package norterex;

class LastChangedSortColumn
        extends LongColumnBase {

    final LogFilesPanel owner;

    LastChangedSortColumn(LogFilesPanel logfilespanel) {
        super();
        owner = logfilespanel;
    }

    protected long getTimestamp(LogFile file) {
        if (file instanceof WorkingTreeEntry) {
            return ((WorkingTreeEntry) file).getChangeTime();
        } else {
            // -1 is negative, the same range LastChangedColumn shows as no date.
            return -1L;
        }
    }

    @Override
    protected long getValue(Object obj) {
        return getTimestamp((LogFile) obj);
    }
}
