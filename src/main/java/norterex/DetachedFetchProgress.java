/*
 * Turns fetch progress callbacks into the task's fraction and revision, then asks for a throttled
 * status refresh.
 */
package norterex;

class DetachedFetchProgress implements ProgressListener {

    final DetachedFetchTask task;

    DetachedFetchProgress( DetachedFetchTask task ) {
        this.task = task;
    }

    @Override
    public void onProgress( long position, long current, long total ) {
        synchronized( task ) {
            // Fraction of the range since position, e.g. position 100, current 150, total 300
            // gives 50/200 = 0.25.
            task.progress = (double) (current - position) / (total - position);
            task.revision = current;
        }
        task.manager.refreshThrottled( task );
    }

}
