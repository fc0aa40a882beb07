/*
 * Tests three status values of one entry; negation is reported separately.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface StatusMatcher {
	public boolean matches(@Nullable IndexStatus indexStatus, @Nullable IndexStatusType worktreeStatus, @Nullable WorkingTreeStatusType otherStatus);
	public boolean isNegated();
}
