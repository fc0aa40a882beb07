package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Records one change and forwards only the first until consumed.
 */
class ChangeTracker implements SettingsChangeListener
{
	private boolean changed;
	private SettingsChangeListener listener;

	public ChangeTracker() {
	}

	@Override
	public void setChanged() {
		// notifies the listener only once until the change is consumed
		if (!changed) {
			// Without a listener, changes are neither recorded nor reported.
			if (listener != null) {
				changed = true;
				listener.setChanged();
			}
		}
	}

	public boolean consume() {
		if (changed) {
			changed = false;
			return true;
		}

		return false;
	}

	// Whether a change was recorded and not yet consumed or saved.
	public boolean isChanged() {
		return changed;
	}

	// The tracked content was saved: the recorded change is dropped and the next one is reported.
	public void markSaved() {
		changed = false;
	}

	/**
	 * Tracks the edits of the editor: the first edit after a save is reported to the listener.
	 */
	@NotNull
	static ChangeTracker track(@NotNull org.eclipse.swt.custom.StyledText editor, @NotNull SettingsChangeListener listener) {
		final ChangeTracker tracker = new ChangeTracker();
		tracker.setListener(listener);
		editor.addModifyListener(event -> tracker.setChanged());
		return tracker;
	}

	public void setListener(@NotNull SettingsChangeListener listener) {
		this.listener = listener;
	}
}
