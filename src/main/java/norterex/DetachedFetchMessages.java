/*
 * Stores the fetch's latest status text in the task under its monitor, for the tracker to read;
 * numeric progress is ignored.
 */
package norterex;

class DetachedFetchMessages implements ProgressDisplay {

    final DetachedFetchTask task;

    DetachedFetchMessages( DetachedFetchTask task ) {
        this.task = task;
    }

    @Override
    public void setText( String text ) {
        synchronized ( task ) {
            task.statusText = text;
        }
    }

    @Override
    public void setProgress( long current, long total ) {
    }

}
