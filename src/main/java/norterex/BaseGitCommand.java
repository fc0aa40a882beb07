/*
 * Base for command classes that holds the repository context subclasses reach through getContext.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BaseGitCommand {

	private final LocalHgRepository context;

	protected BaseGitCommand(final @NotNull LocalHgRepository context) {
		this.context = context;
	}

	protected final LocalHgRepository getContext() {
		return context;
	}

}
