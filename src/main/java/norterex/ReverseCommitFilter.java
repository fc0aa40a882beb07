/*
 * findMatchingEntry picks the one gitlink entry of the selection whose source is a commit log, and
 * applyFilter hands that entry to the subclass. The Object overrides cast to
 * LogWindowSelectionModel.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for actions that work on a single selected entry.
 */
abstract class ReverseCommitFilter extends AbstractCommitAction {
	protected ReverseCommitFilter(@NotNull LogWindowSelectionModel commit) {
		super(commit);
	}

	protected final void applyFilter(@NotNull LogWindowSelectionModel commit) {
		// Assertions.notNull guards the nullable lookup, so this path expects a selection holding
		// exactly one suitable entry.
		applyToEntry(Assertions.notNull(findMatchingEntry(commit)), commit);
	}

	/**
	 * Applies the action to the given entry.
	 */
	protected abstract void applyToEntry(@NotNull DiffLocation file, LogWindowSelectionModel commit);

	/**
	 * One, since at most one entry is ever applied.
	 */
	protected int countMatches(@NotNull LogWindowSelectionModel commit) {
		return 1;
	}

	/**
	 * Determines the entry of the given commit to be applied.
	 */
	@Nullable
	protected DiffLocation findMatchingEntry(@NotNull LogWindowSelectionModel commit) {

		List entries = commit.getFileNodes();
		if (entries.size() != 1) {
			return null;
		}

		DiffLocation result = (DiffLocation) entries.get(0);
		// When the single listed entry is not a gitlink, the selection's single node is tried
		// instead, and it must itself be a gitlink.
		if (result.getMode() != FileModeInfo.GITLINK) {
			result = commit.getSingleNode();
		}

		if (result == null || result.getMode() != FileModeInfo.GITLINK) {
			return null;
		}

		if (!(result.getSource() instanceof CommitLogSource)) {
			return null;
		}

		return result;
	}

	@Override
	protected int countMatches(@NotNull Object file) {
		return countMatches((LogWindowSelectionModel) file);
	}

	@Override
	protected void processEntry(@NotNull Object file) {
		applyFilter((LogWindowSelectionModel) file);
	}
}
