/*
 * Decides which refs and groups of a branch tree pass a filter, and is told when the filter state
 * changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BranchFilterDelegate
{
	boolean accepts( @NotNull BranchTreeRef ref );

	/**
	 * The nullable Boolean allows a third answer besides true and false.
	 */
	@Nullable
	Boolean resolve( @NotNull BranchTreeGroup branch );

	boolean contains( @NotNull BranchTreeGroup branch );

	void onChanged( @NotNull FilterState state );
}
