/*
 * Menu action that stores a null message for a repository root, with its enablement decided by the
 * caller.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ResetToDefaultItem extends ActionBase {
	@NotNull
	private final RootedRepository root;
	private final CommitMessages store;

	ResetToDefaultItem(@NotNull RootedRepository root, @NotNull CommitMessages store, boolean enabled) {
		super();
		this.root = root;
		this.store = store;
		setTitle("Reset to Default");
		// CommitView enables it only when its last message differs from
		// CommitMessages.getDefaultMessage for the root.
		setEnabled(enabled);
	}

	@Override
	protected void run() {
		store.storeMessage(root, null);
	}
}
