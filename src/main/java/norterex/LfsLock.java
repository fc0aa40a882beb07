/*
 * Immutable value for one LFS lock: its id, locked path, optional owner name, lock time and
 * whether it came from the local cache. Equality and hash cover all five fields.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LfsLock
{
	private final String lockId;
	private final RepoPath path;
	private final String owner;
	private final Date lockedAt;
	private final boolean local;

	/**
	 * Package-private, so locks are built only inside this package, such as by the lock cache
	 * reader.
	 */
	LfsLock(
		@NotNull String lockId,
		@NotNull RepoPath path,
		@Nullable String owner,
		@NotNull Date lockedAt,
		boolean local)
	{
		super();
		this.lockId = lockId;
		this.path = path;
		this.owner = owner;
		this.lockedAt = lockedAt;
		this.local = local;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof LfsLock))
			return false;
		LfsLock lock = (LfsLock)obj;
		return Objects.equals(lockId, lock.lockId) &&
			Objects.equals(path, lock.path) &&
			Objects.equals(owner, lock.owner) &&
			Objects.equals(lockedAt, lock.lockedAt) &&
			local == lock.local;
	}

	@Override
	public int hashCode()
	{
		// XOR of the field hashes; owner may be null, so Objects.hashCode maps it to 0, and the
		// local flag adds 1 or 0.
		return lockId.hashCode() ^
			path.hashCode() ^
			Objects.hashCode(owner) ^
			lockedAt.hashCode() ^
			(local ? 1 : 0);
	}

	@NotNull
	public String getLockId()
	{
		return lockId;
	}

	@Nullable
	public String getOwner()
	{
		return owner;
	}

	@NotNull
	public Date getLockedAt()
	{
		return lockedAt;
	}

	public boolean isLocal()
	{
		return local;
	}
}
