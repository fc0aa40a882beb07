/*
 * Wraps a JGit TreeWalk built on a given object reader. Callers add trees by id and set recursion
 * and the filter, then build hands out a single TreeWalkWrapper over that walk. A second build
 * needs reset first, because build checks that no wrapper is still outstanding.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;

public class TreeWalkBuilder
{
	public TreeWalkWrapper build()
	{
		Assertions.assertTrue( this.current == null );
		this.current = new TreeWalkWrapper( this.walk );
		
		return this.current;
	}
	
	@SneakyThrows
	public int addTree( @NotNull final CommitId id )
	{
		try
		{
			// Returns the index that the walk assigns to the tree.
			return this.walk.addTree( ShaUtils.toObjectId( id ) );
		}
		catch ( final IOException | JGitIllegalArgumentException e )
		{
			throw new OperationFailedException( e );
		}
	}
	
	/**
	 * Forgets the cursor handed out, so that build may be called again.
	 */
	public void reset()
	{
		this.current = null;
	}
	
	public void setRecursive( final boolean recursive )
	{
		this.walk.setRecursive( recursive );
	}
	
	public void setAnyDiffFilter()
	{
		// ANY_DIFF yields only paths whose entries differ between the added trees.
		this.walk.setFilter( TreeFilter.ANY_DIFF );
	}

	public int getTreeCount()
	{
		return this.walk.getTreeCount();
	}
	
	private TreeWalkWrapper current;
	private final TreeWalk walk;
	
	@SneakyThrows
	TreeWalkBuilder( final ObjectReader objectReader )
	{
		try
		{
			this.walk = new TreeWalk( objectReader );
		}
		catch ( final JGitIllegalArgumentException e )
		{
			throw new OperationFailedException( e );
		}
	}
}
