/*
 * Callback contract that accepts a non-null RemoteUri for a repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryUrlSetter {

	void setRepositoryUrl(@NotNull RemoteUri url);
}
