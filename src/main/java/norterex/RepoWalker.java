/*
 * Runs a processor over the commits reachable from the repository's refs. The loaded commits are
 * fed to a RefUpdater that uses the repository's shallow commit filter, and processCommits walks
 * them under the given filters. For each node the parent ids are gathered and passed, together
 * with a shared commit reader, to the processor, whose boolean is handed back to the walk. The
 * reader sits in an AtomicReference so the lambda can replace it, and whichever reader is current
 * is closed when the walk ends, even on failure.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class RepoWalker
{
	public static void processEach( @NotNull final GitRepository repository, @NotNull final Collection filters, @NotNull final RepoProcessor processor )
	{
		final NodeCache nodeCache = NodeCacheManager.getInstance().getNodeCache( repository.getDirectoryPath() );
		final RefUpdater refUpdater = new RefUpdater( nodeCache, ShallowCommitFilter.fromRepository( repository ) );
		final AtomicReference<CommitReader> walkRef = new AtomicReference<>( getCache( repository ) );
		
		try
		{
		refUpdater.addCommits( RefDatabase.load( repository, true ).getCommits(), () -> repository, UpdateListener.DEFAULT );
		
		refUpdater.processCommits( filters, (node, walk, commitFlags) -> node.perform( (final CacheNode commitInfo) ->
		{
			final ArrayList<CommitId> parentCommits = new ArrayList<> ();
			
			walk.forEachParent( commitInfo, (parentInfo, pendingFlags, pendingParentFlags) ->
			{
				parentCommits.add( parentInfo.getId() );
				return true;
			});
			
			final CommitReader cache = walkRef.get ();
			final boolean result = processor.process (
				commitInfo.getId(),
				parentCommits,
				cache);

			// Prevent cache from becoming unlimited in size.
			if ( cache.cacheSize () > 10000 )
			{
				cache.close ();
				walkRef.set ( getCache ( repository ) );
			}
			
			return result;
		}));
		}
		finally
		{
			walkRef.get ().close ();
		}
	}
	
	private static CommitReader getCache( @NotNull final GitRepository repository )
	{
		return repository.newDefaultWalk();
	}
}
