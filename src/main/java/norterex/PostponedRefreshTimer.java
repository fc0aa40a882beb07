/*
 * Timer that, on each tick, reschedules every repository deferred in the owner's pendingRefreshes
 * with its collected paths, then empties that collection. The whole drain holds the same
 * pendingRefreshes lock that the refresh gate uses, so no entry can be added while the collection
 * is being cleared.
 */
package norterex;

import java.util.Iterator;

class PostponedRefreshTimer extends DelayTimer
{

    final RepositoryRefresher owner;

    PostponedRefreshTimer(final RepositoryRefresher owner, final long delayMS, final boolean busySleep)
    {
        super(delayMS, busySleep);
        this.owner = owner;
    }

    @Override
    protected void onTick()
    {
        synchronized (this.owner.pendingRefreshes) {
            for (final Iterator/*<RepoModel>*/ iterator = this.owner.pendingRefreshes.getRepositories().iterator(); iterator.hasNext(); ) {
                final RepoModel repository = (RepoModel) iterator.next();
                this.owner.scheduleRefresh(repository, this.owner.pendingRefreshes.getPaths(repository));
            }
            this.owner.pendingRefreshes.clear();
        }
    }

}
