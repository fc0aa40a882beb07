/*
 * Matches an entry's index, worktree and other status against three fixed sets, needing all three
 * to hit when requireAll is set and any one otherwise. Null sets become empty sets and a null
 * status never matches, so under requireAll an entry needs all three statuses present. negated is
 * only stored and reported by isNegated; matches does not apply it.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class StatusFilter implements StatusMatcher {
	/**
	 * With all sets empty, matches returns false for every input.
	 */
	public static final StatusFilter DEFAULT = new StatusFilter(
			Collections.emptySet(),
			Collections.emptySet(),
			Collections.emptySet(),
			false,
			true);
	
	private final Set indexStatuses;
	private final Set worktreeStatuses;
	private final Set otherStatuses;

	private final boolean requireAll;
	private final boolean negated;

	public StatusFilter(@Nullable Set indexStatuses, @Nullable Set worktreeStatuses, @Nullable Set otherStatuses, boolean negated, boolean requireAll) {
		this.negated = negated;
		this.indexStatuses = (indexStatuses != null ? indexStatuses : Collections.emptySet());
		this.worktreeStatuses = (worktreeStatuses != null ? worktreeStatuses : Collections.emptySet());
		this.otherStatuses = (otherStatuses != null ? otherStatuses : Collections.emptySet());
		this.requireAll = requireAll;
	}

	@Override
	public boolean matches(@Nullable IndexStatus indexStatus, @Nullable IndexStatusType worktreeStatus, @Nullable WorkingTreeStatusType otherStatus) {
		boolean resultIndex = (indexStatus != null) && indexStatuses.contains(indexStatus);
		boolean resultWorktree = (worktreeStatus != null) && worktreeStatuses.contains(worktreeStatus);
		boolean resultOther = (otherStatus != null) && otherStatuses.contains(otherStatus);
		if (this.requireAll) {
			return resultIndex && resultWorktree && resultOther;
		} else {
			return resultIndex || resultWorktree || resultOther;
		}
	}

	@Override
	public boolean isNegated() {
		return negated;
	}
}
