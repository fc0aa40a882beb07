/*
 * Answers the fetch's cancellation polls from the task's cancelled flag, read under the task
 * monitor that cancel() also locks.
 */
package norterex;

class DetachedFetchCancellation implements ProgressMonitor {

    final DetachedFetchTask task;

    DetachedFetchCancellation( DetachedFetchTask task ) {
        this.task = task;
    }

    @Override
    public boolean isCancelled() {
        synchronized( task ) {
            return task.cancelled;
        }
    }

    @Override
    public void setFinished( boolean success ) {}

}
