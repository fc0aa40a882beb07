/*
 * Action state that squashes the selected graph rows in one request. Listeners on view changes and
 * on row selection changes refresh the state, and so does a call at the end of construction, so
 * enablement follows the selection. The action is selectable only under the default theme. perform
 * relies on isSelectionComplete having required a commit id on every selected row.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CommitSelectionState extends ActionBase {
	/**
	* Contains the repository UI state.
	*/
	private final GraphController repository;

	/**
	* Creates the selection state for the given repository.
	*/
	public CommitSelectionState(@NotNull GraphController repository) {
		this.repository = repository;
		repository.addViewListener(view -> {
			refreshState();
		});
		repository.addRowSelectionListener(new RowSelectionListener() {
			@Override
			public void rowSelectionChanged() {
				refreshState();
			}
		});

		refreshState();
	}

	@Override
	protected boolean isSelectionComplete() {
		if (!(ForwardingColorScheme.unwrap(repository.getTheme()) instanceof DefaultTheme)) {
			return false;
		}

		// Stays false for an empty selection; one or more selected rows, all with ids, give true.
		boolean result = false;

		for (SelectedCommit commit : (List<SelectedCommit>) repository.getSelectedNodes()) {
			if (commit.getCommitId() == null) {
				return false;
			}

			result = true;
		}

		return result;
	}

	@Override
	protected void perform() {
		List<CommitId> commits = new ArrayList<CommitId>();

		for (SelectedCommit commit : (List<SelectedCommit>) repository.getSelectedNodes()) {
			commits.add(Assertions.notNull(commit.getCommitId()));
		}

		repository.submit(new SquashRequest(repository.getRepositoryInfo().getRepository(), commits));
		repository.refreshGraph();
	}

	@Override
	public boolean isSelectable() {
		return ForwardingColorScheme.unwrap(repository.getTheme()) instanceof DefaultTheme;
	}
}
