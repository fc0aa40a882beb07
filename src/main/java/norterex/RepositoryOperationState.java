/*
 * Reduces JGit's repository states to the in-progress operations this code tells apart.
 */
package norterex;

import org.eclipse.jgit.lib.RepositoryState;
import org.jetbrains.annotations.Nullable;

public enum RepositoryOperationState
{
	BISECTING,
	CHERRY_PICKING,
	MERGING,
	REBASING_REBASING,
	REBASING_MERGE,
	REBASING_INTERACTIVE,
	REVERTING;
	
	@Nullable
	static RepositoryOperationState fromRepositoryState( final RepositoryState repositoryState )
	{
		// Each resolved variant folds into its operation, e.g. MERGING_RESOLVED gives MERGING, and
		// plain REBASING counts as REBASING_REBASING.
		switch ( repositoryState )
		{
			case BISECTING:
			{
				return BISECTING;
			}
			case CHERRY_PICKING:
			case CHERRY_PICKING_RESOLVED:
			{
				return CHERRY_PICKING;
			}
			case MERGING:
			case MERGING_RESOLVED:
			{
				return MERGING;
			}
			case REBASING:
			case REBASING_REBASING:
			{
				return REBASING_REBASING;
			}
			case REBASING_INTERACTIVE:
			{
				return REBASING_INTERACTIVE;
			}
			case REBASING_MERGE:
			{
				return REBASING_MERGE;
			}
			case REVERTING:
			case REVERTING_RESOLVED:
			{
				return REVERTING;
			}
		}
		
		// Any state not listed above, such as SAFE or BARE, gives null.
		return null;
	}
}
