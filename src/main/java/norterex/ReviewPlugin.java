/*
 * Review plugin contract: yields a repository-specific plugin, with NONE as a shared instance that
 * applies to no repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReviewPlugin extends RefDecorator, IndexPreparer {

	ReviewPlugin NONE = new NullReviewPlugin();

	/**
	 * Null means the repository has no review support.
	 */
	@Nullable
	ReviewPlugin forRepository(@NotNull RootedRepository context);
}
