/*
 * Runs after a comparison finishes and brings the view up to date. It refreshes both editors and
 * the labels, handles any deferred action, refreshes one panel when focus is pending, and then
 * restores scroll, position and layout in that order.
 */
package norterex;

class CompareRefreshCallback implements CompareFinishedListener {
		final FileViewBase view;

		CompareRefreshCallback(FileViewBase fileView) {
			view = fileView;
		}

		@Override
		public void onCompareFinished(RowContext context, boolean hasChanges) {
			view.leftPanel.getEditor().update();
			view.rightPanel.getEditor().update();
			view.updateLabels();
			// With no changes, or with no pending action, only the status label is set. If the
			// composite is hidden, the action stays queued and pendingFlag records that it is
			// still due.
			if(!hasChanges || view.pendingAction == null) {
				view.labelSink.setText(view.currentLabel());
			} else if(view.layout.getComposite().isVisible()) {
				view.pendingAction.apply(view, !view.focusPending);
				view.pendingAction = null;
				view.pendingFlag = false;
			} else {
				view.pendingFlag = true;
			}

			if(view.focusPending) {
				// At CHARACTERS granularity the left panel is refreshed, and at any other
				// granularity the right one is.
				if(view.leftPanel.getGranularity() == DiffGranularity.CHARACTERS) {
					view.leftPanel.refresh();
				} else  {
					view.rightPanel.refresh();
				}
				view.focusPending = false;
			}

			view.scrollState.apply();
			view.updatePosition();
			view.updateLayout();
		}
}
