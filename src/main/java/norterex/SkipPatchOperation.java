/*
 * Rebase operation that runs git's rebase skip and then finishes the rebase, reporting both steps
 * to the output's listener.
 */
package norterex;

public final class SkipPatchOperation extends AbstractRebaseOperation {
	public SkipPatchOperation(RootedRepository repository, RepoContext repoContext) {
		super(repository, repoContext);
	}

	@Override
	protected boolean execute(final DataSource source,
							  final RepositoryClientEnvironment environment,
	                          final Output output,
	                          final ProgressDisplay options) throws OperationFailedException {
		logger.debug("Rebase skip " + source);
		// Failures surface as OperationFailedException; true is returned only when skip did not throw.
		new RebaseCommand(environment).skipRebase(output.getListener());
		// Finishing runs only after the skip returned, because a failed skip throws
		// OperationFailedException first.
		RebaseJob.finishRebase(environment, output.getListener());

		return true;
	}
}
