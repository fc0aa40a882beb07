/*
 * Runs as a scheduled operation for one commit and, once handed that commit's path set, passes the
 * stored decision and change to the owning factory's applyChanges.
 */
package norterex;

import java.util.Set;

class ApplyChangesTask extends CommitPathsOperation
{
	ApplyChangesTask(CommitMessageTaskFactory owner, RootedRepository repository, CommitId commit, PushDecision decision, Change entry)
	{
		super(repository, commit);
		this.owner = owner;
		this.session = decision;
		this.entry = entry;
	}

	@Override
	protected void execute(Set<String> paths, DialogParent dialogParent)
	{
		// The supplier only returns the set already received here, so the factory reads these same
		// paths.
		this.owner.applyChanges(this.session, this.entry, () -> paths, dialogParent);
	}

	final CommitMessageTaskFactory owner;
	final PushDecision session;
	final Change entry;
}
