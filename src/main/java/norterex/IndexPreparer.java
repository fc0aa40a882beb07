/*
 * Hook called after an entry is rebuilt; NONE does nothing and returns false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface IndexPreparer
{
	IndexPreparer NONE=(c, repo)->false;

	boolean prepare(@NotNull RepositoryConfig config, @NotNull LocalGitRepository repository);
}
