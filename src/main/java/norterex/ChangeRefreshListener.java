/*
 * Handles an SWT event by detaching the view from its model, disposing it, then running its
 * disposer.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ChangeRefreshListener implements Listener {
	final ViewModel dispatcher;
	final FileViewBase view;

	ChangeRefreshListener(FileViewBase fileView, ViewModel viewModel) {
		view = fileView;
		dispatcher = viewModel;
	}

	@Override
	public void handleEvent(Event event) {
		dispatcher.detach(view);
		view.dispose();
		view.disposer.run();
	}
}
