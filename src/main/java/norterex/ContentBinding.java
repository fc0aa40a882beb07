/*
 * Connects a content view to a ViewController: a new filter goes to the view while the controller
 * shows busy, and incoming content reaches the controller only if the ContentFilter accepts it.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ContentBinding implements ViewBase {
	private final ViewController model;
	private final ContentView view;
	private final ContentFilter filter;
	private final List pending;

	public ContentBinding(@NotNull ViewController controller, @NotNull BranchViewModel model, @NotNull ContentFilter contentFilter) {
		this.pending = Collections.emptyList();
		this.model = controller;
		this.view = new ContentViewImpl(model.getRepository());
		this.filter = contentFilter;
	}

	@Override
	public boolean isDisposed() {
		return this.model.isDisposed();
	}

	public void updateSelection(@Nullable RefListFilter filter) {
		ResourceManager.checkThread();
		// A null filter clears both the view and the controller's content instead of starting a
		// new selection.
		if (filter == null) {
			this.view.clear();
			this.model.setContent((Object) null);
		} else {
			this.model.setBusy(true);
			this.view.setSelection(filter);
		}
	}

	public void updateContent(@Nullable Object content) {
		ResourceManager.checkThread();
		// Rejected content is logged and dropped, leaving the controller's current content as it
		// was.
		if (!this.filter.accepts(content)) {
			AbstractJob.LOG.warn("Ignoring obsolete content " + content);
		} else {
			this.model.setContent(content);
		}
	}

	public void setBusy(boolean busy) {
		this.model.setBusy(busy);
	}

	public void reset() {
		this.view.clear();
	}
}
