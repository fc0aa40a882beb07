/*
 * Menu action that passes one message of a repository to the store's setDescription call, and
 * stays disabled when no message is given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ForgetItem extends ActionBase {
	@NotNull
	private final RootedRepository root;
	private final CommitMessages store;
	@Nullable
	private final String message;

	ForgetItem(@NotNull RootedRepository root, @NotNull CommitMessages store,
			   @Nullable String message) {
		super();
		this.root = root;
		this.store = store;
		this.message = message;
		setTitle("Forget");
		// CommitView passes null when the current text matches no history entry, so the item is
		// only usable for a matching entry.
		setEnabled(message != null);
	}

	@Override
	protected void run() {
		store.setDescription(root, message);
	}
}
