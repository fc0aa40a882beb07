/*
 * Stores status text on the privacy page under the page's lock and schedules a delayed refresh of
 * the page's label, which is skipped while that label does not exist yet.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

final class DelayedTextUpdater extends DelayedAction implements RepositoryStatusSink {
	final PrivacyPage page;

	protected DelayedTextUpdater(PrivacyPage page, ViewBase view) {
		super(100, true, view);
		this.page = page;
	}

	@Override
	public void setText(@Nullable String text) {
		synchronized(this.page) {
			this.page.statusText = text;
		}

		this.trigger(true);
	}

	@Override
	protected void onUpdate() {
		if (this.page.statusLabel == null) {
			return;
		}

		this.page.refreshStatusLabel();
	}
}
