/*
 * Relays a panels update to the owning view's layout refresh.
 */
package norterex;

class CompareLayoutAction extends PanelsAction {
	final FileViewBase view;

	CompareLayoutAction(FileViewBase fileView, DiffPanel... panels) {
		super(panels);
		view = fileView;
	}

	@Override
	protected void onUpdate() {
		view.updateLayout();
	}
}
