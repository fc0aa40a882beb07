/*
 * Returns the same PostChangeBehavior from the source for every node, without looking at the node.
 * createBehavior casts its argument to DiffNode first.
 */
package norterex;

class PostChangeViewBehavior extends ViewBehaviorBase {
	final PostChangeBehaviorSource postChangeBehavior;
	final FileViewBase view;

	PostChangeViewBehavior(FileViewBase fileView, DiffPanel leftPanel, DiffPanel rightPanel, PanelsAction panels, PostChangeBehaviorSource actionHandler) {
		super(leftPanel, rightPanel, panels);
		view = fileView;
		postChangeBehavior = actionHandler;
	}

	protected PostChangeBehavior createPostChangeBehavior(DiffNode node) {
		return postChangeBehavior.getPostChangeBehavior();
	}

	@Override
	protected PostChangeBehavior createBehavior(MergeNodeBase node) {
		return createPostChangeBehavior((DiffNode)node);
	}
}
