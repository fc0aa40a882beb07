/*
 * Builds a root tree whose listener is a ChangeTracker: consumeChanged reports and clears a
 * pending change, and none is recorded until setListener supplies a listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RootSettings extends Config
{
	public RootSettings() {
		super(new SettingsLock(), new ChangeTracker());
	}

	public boolean consumeChanged() {
		lock.readLock();
		try {
			return ((ChangeTracker)listener).consume();
		}
		finally {
			lock.readUnlock();
		}
	}

	public void setListener(@NotNull SettingsChangeListener changeListener) {
		((ChangeTracker)listener).setListener(changeListener);
	}
}
