/*
 * ReviewPlugin that never applies: forRepository always returns null and prepare always reports
 * false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NullReviewPlugin extends RefDecoratorBase implements ReviewPlugin {

	@Nullable
	@Override
	public ReviewPlugin forRepository(@NotNull RootedRepository context) {
		return null;
	}

	@Override
	public boolean prepare(@NotNull RepositoryConfig repoClient, @NotNull LocalGitRepository repoDesc) {
		return false;
	}
}
