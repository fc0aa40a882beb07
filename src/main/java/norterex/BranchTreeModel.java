package norterex;

import java.util.Iterator;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree model for the branch view; colouring and checkboxes exist only when a branch filter is
 * given.
 */
final class BranchTreeModel extends TreeModelBase {
	private final LastChangedProvider options;
	private final CompositeEventHandler renderer;
	private final TreeColorizer colorProvider;

	public BranchTreeModel(@Nullable BranchFilter filter, @NotNull LastChangedProvider state, @NotNull ColorProvider stateProvider, Display display) {
		this.options = state;
		this.renderer = new CompositeEventHandler(display);
		// Without a filter getColorProvider returns null.
		this.colorProvider = filter != null ? new BranchColorProvider(this, filter, stateProvider) : null;
	}

	@Nullable
	public EventHandler createMenu(@NotNull TreeNode3 node, @NotNull MenuCollector menuCollector) {
		Paintable content = node.getContent();
		if (content == null) {
			return null;
		} else {
			// The shared renderer is reset before each handler request so no state from an earlier
			// node remains.
			this.renderer.reset();
			return content.getHandler(this.renderer);
		}
	}

	public void collectMenu(@NotNull TreeNode3 node, @NotNull MenuCollector popupMenu, @NotNull Renderer renderer) {
		Paintable content = node.getContent();
		if (content != null) {
			// The node's adapter lets content look up ancestors and children while painting.
			content.paint(new TreeNodeAdapter(node), renderer, this.options);
		}

	}

	@Override
	public TreeColorizer getColorProvider() {
		return this.colorProvider;
	}

	public void render(@NotNull TreeNode3 node, @NotNull Renderer renderer) {
		Paintable content = node.getContent();
		if (content != null) {
			content.paintOverlay(new TreeNodeAdapter(node), renderer, this.options);
		}
	}

	@Nullable
	public String getLabel(TreeNode3 node) {
		Paintable content = node.getContent();
		return content != null ? content.getKey() : null;
	}

	public void applyTheme(@NotNull Tree tree) {
		// Applies the "branches" theme to the tree.
		com.miratra.shared.gui.theme.ThemeStyler.apply("branches", tree);
	}

	/**
	 * Sets every ref below parent except self to branchState, descending through path items so
	 * grouped refs are covered.
	 */
	static void applyVisibility(@NotNull TreeNode3 parent, Ref2 self, Boolean branchState, FilterState state) {
		Iterator iterator = parent.getChildren().iterator();

		while (iterator.hasNext()) {
			TreeNode3 child = (TreeNode3) iterator.next();
			Paintable content = child.getContent();
			if (content instanceof Ref2) {
				Ref2 otherRef = (Ref2) content;
				if (otherRef != self) {
					state.setRefVisibility(otherRef, branchState.booleanValue());
				}
			}

			if (content instanceof PathItem) {
				applyVisibility(child, self, branchState, state);
			}
		}

	}

	@Override
	public void render(@NotNull TreeNodeBase node, @NotNull Renderer renderer) {
		render((TreeNode3) node, renderer);
	}

	@Override
	public void collectMenu(@NotNull TreeNodeBase node, @NotNull MenuCollector popupMenu, @NotNull Renderer renderer) {
		collectMenu((TreeNode3) node, popupMenu, renderer);
	}

	@Override
	@Nullable
	public EventHandler createMenu(@NotNull TreeNodeBase node, @NotNull MenuCollector menuCollector) {
		return createMenu((TreeNode3) node, menuCollector);
	}
}
