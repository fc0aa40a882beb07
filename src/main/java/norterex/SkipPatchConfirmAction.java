/*
 * Concrete skip action whose operation is a SkipPatchOperation on the chosen repository, using the
 * action's repoView as context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SkipPatchConfirmAction extends SkipPatchAction {
	SkipPatchConfirmAction(String key, String message, String title, String button, RepoView repoView) {
		super(key, message, title, button, repoView);
	}

	@NotNull
	@Override
	protected AbstractRebaseOperation createOperation(final FileNode repository) {
		return new SkipPatchOperation(
				repository,
				repoView
		);
	}
}
