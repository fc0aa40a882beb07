package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Answers whether an operation must not run on a repository.
 */
public class OperationApplicability {

	/**
	 * Check whether the operation is allowed and no other operation is in progress.
	 *
	 * @param repositoryRoot The repository the operation applies to.
	 * @param menuCreator    Host which can show dialogs.
	 * @return true if the operation should be excluded.
	 */
	public static boolean isExcluded(@NotNull RepositoryRoot repositoryRoot, @NotNull ActionHost menuCreator) {
		// Checks run in order and stop at the first hit, so later ones, which may show dialogs,
		// are skipped.
		if(! ActionControllerBase.isAllowed(repositoryRoot, menuCreator.getDialogParent()))
			return true;

		// Do not start operations while other operations are in progress.
		if(RebaseSupport.startRebase(repositoryRoot, menuCreator))
			return true;
		if(CherryPickSupport.startCherryPick(repositoryRoot, menuCreator))
			return true;
		if(MergeSupport.warnMergeInProgress(repositoryRoot, menuCreator))
			return true;

		return false;
	}
}
