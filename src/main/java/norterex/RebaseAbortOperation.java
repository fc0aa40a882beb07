/*
 * Aborts the rebase in progress for the source's repository, using the output's command listener,
 * and then returns false.
 */
package norterex;

public final class RebaseAbortOperation extends AbstractRebaseOperation {
	public RebaseAbortOperation(RootedRepository repository, RepoContext context) {
		super(repository, context);
	}

	@Override
	protected boolean execute(DataSource source, RepositoryClientEnvironment environment, Output output, ProgressDisplay options) throws OperationFailedException {
		logger.debug("Rebase abort " + source);
		new RebaseCommand(environment).abortRebase(output.getMode());
		return false;
	}
}
