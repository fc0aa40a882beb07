/*
 * Relays tree link events: set passes the tree node on to its content, and register passes it to
 * the path object, in each case only when the target is a ContextRegistry; get always answers
 * null.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ForwardingListener implements ContextRegistry {
	final BranchViewBase owner;

	ForwardingListener(BranchViewBase owner) {
		this.owner = owner;
	}

	public @Override void set(@NotNull String key, @Nullable Object path) {
		// A non-null path must be a PaintableTreeNode.
		Paintable target = path != null ? ((PaintableTreeNode)path).getContent() : null;
		if (target instanceof ContextRegistry) {
			((ContextRegistry)target).set(key, path);
		}
	}

	public @Override @Nullable String get(@NotNull String key) {
		return null;
	}

	public @Override void register(@NotNull String key, @Nullable Object path, @NotNull ActionMenuBuilder menuBuilder, @NotNull Control control) {
		if (path instanceof ContextRegistry) {
			((ContextRegistry)path).register(key, path, menuBuilder, control);
		}
	}
}
