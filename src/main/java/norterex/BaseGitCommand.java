package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base for commands that need only the repository context.
 */
public class BaseGitCommand {

	private final Repository3 context;

	protected BaseGitCommand(final @NotNull Repository3 context) {
		this.context = context;
	}

	protected final Repository3 getContext() {
		return context;
	}

}
