/*
 * Builds a git tree object from a list of paths, each pointing at a given id. Entries are
 * collected in an in-memory index through its builder. writeTree then seals the builder, writes
 * the tree through the repository's object inserter and returns the tree's id. Call addEntry for
 * every path first and writeTree only once, because writeTree leaves both the index and the
 * builder unset.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.dircache.InvalidPathException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.jetbrains.annotations.NotNull;

public class DirCacheWriter
{
	public DirCacheWriter(
			@NotNull final GitRepository context )
	{
		this.context = context;
		// An in-core index, so nothing is read from or written to an index file on disk.
		this.cache = DirCache.newInCore();
		this.builder = this.cache.builder();
	}
	
	@SneakyThrows
	public void addEntry( final byte[] path, final CommitId commitId )
	{
		try
		{
			final DirCacheEntry entry = new DirCacheEntry( path );
			
			entry.setFileMode( FileMode.REGULAR_FILE );
			entry.setObjectId( ShaUtils.toObjectId( commitId ) );
			
			this.builder.add( entry );
		}
		catch ( final InvalidPathException e )
		{
			throw new OperationFailedException( e );
		}
	}
	
	@SneakyThrows
	public CommitId writeTree()
	{
		// finish must run before the tree is written so that the collected entries become the
		// content of the cache.
		this.builder.finish();
		
		try
		{
			final ObjectInserter inserter = this.context.newObjectInserter();
			try
			{
				final ObjectId result = this.cache.writeTree( inserter );
				inserter.flush();
				
				return ShaUtils.wrapObjectId( result );
			}
			finally
			{
				inserter.close();
				// No further actions possible regardless of result of tree construction
				this.builder = null;
				this.cache = null;
			}
		}
		catch ( final IOException | JGitIllegalArgumentException e )
		{
			throw new OperationFailedException( e );
		}
	}
	
	@NotNull
	private final GitRepository context;
	private DirCache cache;
	private DirCacheBuilder builder;
}
