/*
 * Callback interface whose single method, accept, receives a RepositoryFrame.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitConsumer {
	
	public void accept (@NotNull RepositoryFrame r);
}
