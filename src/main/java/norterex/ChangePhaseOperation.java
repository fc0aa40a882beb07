/*
 * Repository operation that sets the phase of one commit through the session's phase service,
 * passing along the mode of the given output.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ChangePhaseOperation extends RepositorySetOperation {
	private final CommitId branch;
	private final ChangesetPhase phase;

	public ChangePhaseOperation(final @NotNull RootedRepository repository, final @NotNull CommitId branch, final @NotNull ChangesetPhase phase) {
		super(repository);
		this.branch = branch;
		this.phase = phase;
	}

	@Override
	protected void process(final @NotNull DataSource source, final @NotNull RepositorySession session, final @NotNull Output output, final @NotNull OperationChangeListener listener, final @NotNull ProgressDisplay options, final @NotNull ProgressMonitor monitor) throws OperationFailedException {
		// branch holds the commit id that ChangePhaseTask takes from the selected changeset's
		// revision.
		session.getPhases().setPhase(branch, phase, output.getMode());
	}
}
