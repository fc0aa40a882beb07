/*
 * Pairs an optional LFS lock with an owned flag; NONE stands for no lock, not owned.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class LfsLockState
{
	public static final LfsLockState NONE = new LfsLockState(null, false);

	private final LfsLock lock;
	private final boolean owned;

	public LfsLockState(@Nullable LfsLock _lock, boolean _owned)
	{
		lock = _lock;
		owned = _owned;
	}

	@Nullable
	public LfsLock getLock()
	{
		return lock;
	}

	public boolean isOwned()
	{
		return owned;
	}
}
