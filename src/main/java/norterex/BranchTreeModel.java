/*
 * Adapts branch tree nodes to the tree's callbacks by forwarding each one to the node's Paintable
 * content: menu handlers, row painting, overlays and labels. Both paint paths pass a
 * TreeNodeAdapter around the node and the shared LastChangedProvider. A check-box colorizer exists
 * only when a filter is given, and the static applyVisibility helps it spread a group state onto
 * that group's refs.
 */
package norterex;

import java.util.Iterator;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BranchTreeModel extends TreeModelBase {
	private final LastChangedProvider options;
	/**
	 * One handler object shared by every node; createMenu resets it before handing it to the
	 * content.
	 */
	private final CompositeEventHandler renderer;
	/**
	 * Null when the model is built without a filter, and getColorProvider then returns null.
	 */
	private final TreeColorizer colorProvider;

	public BranchTreeModel(@Nullable BranchFilter filter, @NotNull LastChangedProvider state, @NotNull ColorProvider stateProvider, Display display) {
		this.options = state;
		this.renderer = new CompositeEventHandler(display);
		this.colorProvider = filter != null ? new BranchColorProvider(this, filter, stateProvider) : null;
	}

	@Nullable
	public EventHandler createMenu(@NotNull PaintableTreeNode node, @NotNull MenuCollector menuCollector) {
		Paintable content = node.getContent();
		// A node whose content is null gets no handler.
		if (content == null) {
			return null;
		} else {
			this.renderer.reset();
			return content.getHandler(this.renderer);
		}
	}

	public void collectMenu(@NotNull PaintableTreeNode node, @NotNull MenuCollector popupMenu, @NotNull Renderer renderer) {
		Paintable content = node.getContent();
		if (content != null) {
			// The row's main text is painted here through Paintable.paint; render paints only the
			// overlay.
			content.paint(new TreeNodeAdapter(node), renderer, this.options);
		}

	}

	@Override
	public TreeColorizer getColorProvider() {
		return this.colorProvider;
	}

	public void render(@NotNull PaintableTreeNode node, @NotNull Renderer renderer) {
		Paintable content = node.getContent();
		if (content != null) {
			content.paintOverlay(new TreeNodeAdapter(node), renderer, this.options);
		}
	}

	@Nullable
	public String getLabel(PaintableTreeNode node) {
		Paintable content = node.getContent();
		return content != null ? content.getKey() : null;
	}

	public void applyTheme(@NotNull Tree tree) {
		// Styles the tree under the theme key "branches".
		com.miratra.shared.gui.theme.ThemeStyler.apply("branches", tree);
	}

	/**
	 * Sets every ref below parent except self to branchState, descending only through PathItem
	 * children; refs under any other kind of child are left alone. branchState is unboxed, so it
	 * must not be null.
	 */
	static void applyVisibility(@NotNull PaintableTreeNode parent, BranchTreeRef self, Boolean branchState, FilterState state) {
		Iterator iterator = parent.getChildren().iterator();

		while (iterator.hasNext()) {
			PaintableTreeNode child = (PaintableTreeNode) iterator.next();
			Paintable content = child.getContent();
			if (content instanceof BranchTreeRef) {
				BranchTreeRef otherRef = (BranchTreeRef) content;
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
		render((PaintableTreeNode) node, renderer);
	}

	@Override
	public void collectMenu(@NotNull TreeNodeBase node, @NotNull MenuCollector popupMenu, @NotNull Renderer renderer) {
		collectMenu((PaintableTreeNode) node, popupMenu, renderer);
	}

	@Override
	@Nullable
	public EventHandler createMenu(@NotNull TreeNodeBase node, @NotNull MenuCollector menuCollector) {
		return createMenu((PaintableTreeNode) node, menuCollector);
	}
}
