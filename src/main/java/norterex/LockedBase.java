/*
 * Base for settings objects that guard a shared SettingsLock; runRead and runWrite run an action
 * under the read or write lock and release it in a finally block, even when the action throws.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class LockedBase implements Lockable
{
	protected final SettingsLock lock;

	protected LockedBase(@NotNull SettingsLock lock) {
		this.lock = lock;
	}

	@Override
	public @Nullable Object runRead(@NotNull ReadWriteAction action) {
		lock.readLock();
		try {
			return action.run();
		}
		finally {
			lock.readUnlock();
		}
	}

	@Override
	public @Nullable Object runWrite(@NotNull ReadWriteAction action) {
		lock.writeLock();
		try {
			return action.run();
		}
		finally {
			lock.writeUnlock();
		}
	}
}
