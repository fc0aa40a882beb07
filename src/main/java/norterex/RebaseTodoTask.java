/*
 * Task that builds the interactive rebase dialog from the parsed entries, the progress project and
 * the owner session's config, settings, merge-commit flag and dialog parent.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class RebaseTodoTask extends AuthTask {
	final List commits;
	final Project progress;
	final InteractiveRebaseWithCommits owner;

	RebaseTodoTask(InteractiveRebaseWithCommits owner, List commits, Project progress) {
		this.owner = owner;
		this.commits = commits;
		this.progress = progress;
	}

	@Override
	@NotNull
	protected InteractiveRebaseDialog createDialog() {
		return new InteractiveRebaseDialog(this.commits, this.progress, owner.config, owner.settings, owner.confirmed, owner.parent);
	}
}
