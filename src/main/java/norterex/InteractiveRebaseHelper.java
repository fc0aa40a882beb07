/*
 * Turns a selection entry into a valid rebase target and, when there is one, starts an interactive
 * rebase of that target's commit and file node through RebaseUtil, with task options keyed
 * "git.rebase.interactive".
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InteractiveRebaseHelper {
	private final RepoView context;
	private final ConfigManager selection;

	public InteractiveRebaseHelper(@NotNull RepoView context, @NotNull ConfigManager selection) {
		this.context = context;
		this.selection = selection;
	}

	public boolean hasRebaseTarget(@NotNull SelectionEntry entry) {
		return this.findRebaseBranch(entry) != null;
	}

	public void startInteractiveRebase(@NotNull SelectionEntry entry) {
		RebaseTarget target = this.findRebaseBranch(entry);
		if (target != null) {
			RebaseUtil.startRebase(target.getCommit(), target.getFileNode(), this.context, this.selection,
					TaskOptions.forKey("git.rebase.interactive", this.context.getBranches()));
		}
	}

	@Nullable
	private RebaseTarget findRebaseBranch(@NotNull SelectionEntry entry) {
		// The item is cast without a type check, so an entry holding another kind of item throws
		// ClassCastException. A null or invalid target yields null, which both public methods
		// treat as "nothing to do".
		RebaseTarget target = (RebaseTarget) entry.getItem();
		return target != null && target.isValid() ? target : null;
	}
}
