package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable value. Either commit id may be null, but the name never is.
 */
public class ReflogEntry
{
	public ReflogEntry( @Nullable final CommitId first, @Nullable final CommitId second, @NotNull final String name )
	{
		this.first = first;
		this.second = second;
		this.name = name;
	}

	@Nullable
	public CommitId getFirst()
	{
		return this.first;
	}

	@Nullable
	public CommitId getSecond()
	{
		return this.second;
	}

	/**
	 * The id before the change, the same as {@link #getFirst()}.
	 */
	@Nullable
	public CommitId getOldId()
	{
		return this.first;
	}

	/**
	 * The id after the change, the same as {@link #getSecond()}.
	 */
	@Nullable
	public CommitId getNewId()
	{
		return this.second;
	}

	@NotNull
	public String getName()
	{
		return this.name;
	}

	@Nullable
	private final CommitId first;
	@Nullable
	private final CommitId second;
	@NotNull
	private final String name;
}
