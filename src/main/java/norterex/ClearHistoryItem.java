/*
 * Menu action that asks the shared message store to clear the stored commit-message history of one
 * repository root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ClearHistoryItem extends ActionBase {
	@NotNull
	private final RootedRepository root;
	private final CommitMessages store;

	ClearHistoryItem(@NotNull RootedRepository root, @NotNull CommitMessages store) {
		super();
		this.root = root;
		this.store = store;
		setTitle("Clear History");
		// Enablement is computed once, when the item is built, from the current history size of
		// this root.
		setEnabled(store.getMessageHistory(root).size() > 0);
	}

	@Override
	protected void run() {
		store.clearMessage(root);
	}
}
