package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The reader passed in may be closed as soon as process returns, so it must not be kept.
 */
public interface RepoProcessor
{
	/**
	 * Gives access to the commit and its parents
	 *
	 * @param commitId the commit
	 * @param parentIds its parents
	 */
	boolean process( @NotNull final CommitId commitId, @NotNull final List<CommitId> parentIds, @NotNull final CommitReader reader) throws OperationFailedException;
}
