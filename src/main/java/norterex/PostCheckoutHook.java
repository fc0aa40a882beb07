/*
 * Called after a branch checkout; its nullable result becomes the command's result.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface PostCheckoutHook {

	@Nullable
	Result postCheckout(GitRevision revision, RepositoryClientEnvironment repoEnv);
}
