/*
 * Finds the entry for one repository path in the trees of one or more commits and gives access to
 * a JGit TreeWalk stopped on that entry. findPath builds the walk with a TreePathFilter and steps
 * it until the filter reports the path itself, then wraps the walk. The wrapper's methods read
 * that entry per tree index, or advance the walk with next. IOException and
 * JGitIllegalArgumentException surface as OperationFailedException.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps a JGit TreeWalk and rethrows IOException and JGitIllegalArgumentException as
 * OperationFailedException.
 */
public class TreeWalkWrapper
{
	static @Nullable
	TreeWalkWrapper findPath( final Repository repository, final @NotNull RepoPath repoPath, final @NotNull CommitId id )
	{
		// Passing false means only a file at the path counts as a match; a directory there does
		// not.
		return findPath( repository, repoPath, false, id );
	}
	
	@Nullable
	@SneakyThrows
	static TreeWalkWrapper findPath( final Repository repository, final RepoPath repoPath, final boolean autoFilter, final CommitId... ids )
	{
		final ObjectId[] objectIds = toObjectIds( ids );
		
		try ( final ObjectReader objectReader = repository.newObjectReader() )
		{
			final TreeWalk treeWalk = new TreeWalk( objectReader );
			
			final TreePathFilter filter = TreePathFilter.create(
				repoPath.getNativePath(),
				autoFilter );
			
			treeWalk.setFilter( filter );
			treeWalk.reset( objectIds );
			
			// Non-recursive, so a subtree shows up as an entry of its own. This lets isMatch see a
			// directory at the path, and the loop below enters subtrees itself to go deeper.
			treeWalk.setRecursive( false );
			
			while ( treeWalk.next() )
			{
				if ( filter.isMatch( treeWalk ) )
				{
					return new TreeWalkWrapper( treeWalk );
				}
				
				// The filter lets through only the path's parent directories, the path and what
				// lies below it, so entering each subtree reached leads down toward the path.
				if ( treeWalk.isSubtree() )
				{
					treeWalk.enterSubtree();
				}
			}
			
			return null;
		}
		catch ( final IOException | JGitIllegalArgumentException e )
		{
			throw new OperationFailedException( e );
		}
	}
	
	TreeWalkWrapper( final TreeWalk treeWalk )
	{
		this.walk = treeWalk;
	}
	
	@SneakyThrows
	public boolean next()
	{
		try
		{
			return this.walk.next();
		}
		catch ( final IOException | JGitIllegalArgumentException e )
		{
			throw new OperationFailedException( e );
		}
	}
	
	public byte[] getRawPath()
	{
		return this.walk.getRawPath();
	}
	
	public byte[] getRawPathWritable()
	{
		return this.walk.getRawPath();
	}
	
	public int getPathLength()
	{
		return this.walk.getPathLength();
	}
	
	public String getPathString()
	{
		return this.walk.getPathString();
	}
	
	public String getPath()
	{
		return getPathString();
	}
	
	public String getParentName()
	{
		return getPathString();
	}
	
	public byte[] getNameOffset()
	{
		return getRawPath();
	}
	
	@Nullable
	public CommitId getObjectId( final int nth )
	{
		// The index follows the order of the ids given to findPath: with ids (a, b), index 1 reads
		// b's object at the path.
		return ShaUtils.wrapObjectIdOrNull( this.walk.getObjectId( nth ) );
	}
	
	@NotNull
	public CommitId requireObjectId( final int nth )
	{
		return ShaUtils.wrapObjectId( this.walk.getObjectId( nth ) );
	}
	
	public int getTreeCount()
	{
		return this.walk.getTreeCount();
	}
	
	@NotNull
	public GitFileMode getFileMode( final int treeIndex )
	{
		return GitFileMode.fromFileMode( this.walk.getFileMode( treeIndex ) );
	}
	
	@NotNull
	public GitFileMode getMode( final int treeIndex )
	{
		return getFileMode( treeIndex );
	}
	
	@NotNull
	public GitFileMode getRawMode( final int treeIndex )
	{
		return getFileMode( treeIndex );
	}
	
	public boolean idEqual( final int a, final int b )
	{
		return this.walk.idEqual( a, b );
	}
	
	public boolean isSameId( final int a, final int b )
	{
		return idEqual( a, b );
	}
	
	private final TreeWalk walk;
	
	private static ObjectId[] toObjectIds( final CommitId[] ids )
	{
		final ObjectId[] objectIds = new ObjectId[ids.length];
		
		for ( int ii = 0; ii < ids.length; ++ii )
		{
			objectIds[ii] = ShaUtils.toObjectId( ids[ii] );
		}
		
		return objectIds;
	}
}
