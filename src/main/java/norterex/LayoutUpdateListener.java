/*
 * Handles SWT events by scheduling at most one asyncExec layout refresh at a time. The flag is
 * cleared at the start of the run, so later events can schedule another refresh. A disposed left
 * panel ends the run. Otherwise top is the toolbar height plus the header height, and both offset
 * and position are set from top and bottom.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class LayoutUpdateListener implements Listener {
		private boolean updatePending;
		final FileViewBase view;

		LayoutUpdateListener(FileViewBase fileView) {
			view = fileView;
		}

		@Override
		public void handleEvent(Event event) {
			if(updatePending) {
				return;
			}
			updatePending = true;
			view.leftPanel.getDisplay().asyncExec(() -> {
					updatePending = false;
					if(view.leftPanel.isDisposed()) {
						return;
					}
					int top = view.leftPanel.getToolbarHeight();
					if(view.leftPanel.hasHeader()) {
						top += view.leftPanel.getHeaderHeight();
					}
					int height = view.leftPanel.getSize().y;
					int bottom = view.leftPanel.getLocation().y - height - top;
					view.layout.setOffset(top, bottom);
					view.layout.setPosition(top, bottom);
			});
		}
	}
