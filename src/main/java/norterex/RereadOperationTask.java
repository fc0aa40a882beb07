/*
 * Runs as a background job that maps the context's repositories to graphs through the repository
 * provider, then returns a callback that runs with a dialog parent. If the owner accepts the
 * refreshed state, the callback ends there. Otherwise every affected repository is fully
 * invalidated and a message reports the operation as no longer applicable.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RereadOperationTask
	extends AbstractJob {
	final RefreshableOperation owner;

	RereadOperationTask(RefreshableOperation owner) {
		this.owner = owner;
	}

	@Override
	protected Result execute(@NotNull ProgressDisplay commitOptions,
							 @NotNull ProgressMonitor monitor) {
		// The mapping runs in the job itself; the returned callback only reads the resulting set.
		final Set targets = RepositoryGraph.mapAll(owner.context.getRepositories(),
												   owner.operationContext.getRepositoryProvider());
		return dialogParent -> {
			RepoState repoState = owner.context.getRepoState();
			// Let the owner handle the refreshed state if the operation still applies.
			if(targets.size() > 0 && owner.handleSelected(targets, repoState))
				return;

			// Strip the suffix from the action text.
			String operationDisplayName = Messages.getText("a").substring(1);
			String text = owner.resultSink.getText();
			if(text.endsWith(operationDisplayName))
				text = text.substring(0, text.length() - operationDisplayName.length());

			// Invalidate the affected repositories completely.
			Set validGraphs = new HashSet();
			Iterator i = targets.iterator();
			while(i.hasNext()) {
				RepositoryGraph repositoryGraph = (RepositoryGraph)i.next();
				validGraphs.add(Assertions.checkNotNull(repositoryGraph.getRepository()));
			}
			i = validGraphs.iterator();
			while(i.hasNext()) {
				LocalRepository localRepository = (LocalRepository)i.next();
				owner.operationContext.getNotifier().onRefreshStarted(localRepository,
																	  Collections.singleton(new PathChange(RepoPath.ROOT, ChangeKind.FULL)));
			}

			Dialogs.showMessage("shRootRereadOperationNotApplicableAnymore",
								text,
								"Operation is not applicable anymore on the selected repositories.",
								"After refreshing Mercurial meta information from file system, " +
									"the operation has been found to be not applicable anymore.",
								false,
								dialogParent);
		};
	}
}
