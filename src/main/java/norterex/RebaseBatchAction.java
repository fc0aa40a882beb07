/*
 * Gathers nodes from the current selection and starts a BatchRebaseTask for them on the view's
 * file tree. The start goes through BatchRunner, which receives the node count and the default
 * limits. canHandle and isPending decide whether the action is available, based on batch state,
 * resolved repository refs and a single selected item.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RebaseBatchAction extends AbstractRepoAction {
	private final BatchOperation operation;

	/**
	 * ConflictHandler also calls this with a single node. The task is built inside the callback,
	 * so it is created only if BatchRunner invokes that callback.
	 */
	public static void startBatch(List nodes, BatchOperation operation, RepoView view) {
		BatchRunner.run(nodes.size(), Limits.defaultLimit(), Limits.defaultLimit(),
				() -> view.getFileTree().runTask(new BatchRebaseTask(nodes, operation)), view.getDialogParent());
	}

	public RebaseBatchAction(@NotNull BatchOperation operation, RepoView view) {
		super(view);
		this.operation = operation;
	}

	@Override
	public boolean canHandle(@NotNull SelectionContext context) {
		// Accepted cases are: any batch state, a first ref that the resolution reports as visible,
		// or a single selected item when the selection matches the branch kind.
		if (context.getActionState().isBatch()) {
			return true;
		} else {
			RepositoryResolution resolution = context.getRepositoryResolution();
			StoredRepository repository = resolution.getFirstRef();
			if (repository != null && resolution.isVisibleRef(repository)) {
				return true;
			} else {
				SelectedItems selection = context.getSelection();
				return selection.getSingleItem() != null && selection.matchesKinds(Collections.singleton(RefKind.BRANCH));
			}
		}
	}

	@Override
	public boolean isPending(@NotNull SelectionContext context) {
		ActionState actionState = context.getActionState();
		// Pending covers a batch that is not interactive, any resolved ref at all, or a single
		// selected item, whatever its kind.
		if (actionState.isBatch() && !actionState.isInteractive()) {
			return true;
		} else if (context.getRepositoryResolution().getRefCount() > 0) {
			return true;
		} else {
			return context.getSelection().getSingleItem() != null;
		}
	}

	@Override
	public void runOn(@NotNull SelectionContext context) {
		SelectedItems.Item item = context.getSelection().getSingleItem();
		StoredRepository repository = context.getRepositoryResolution().getFirstRef();
		List nodes;
		// A single selected item takes precedence. Otherwise the batch's selected items are
		// copied. If that copy is empty and a repository was resolved, the batch falls back to
		// that repository's root path. With neither, an empty list is passed on with a count of
		// zero.
		if (item != null) {
			nodes = Collections.singletonList(item.getNode());
		} else {
			nodes = new ArrayList(context.getActionState().getSelectedItems());
			if (nodes.isEmpty() && repository != null) {
				nodes = Collections.singletonList(DataSourceImpl.forPath(repository.getPath(), RepoPath.ROOT));
			}
		}

		startBatch(nodes, this.operation, this.view);
	}
}
