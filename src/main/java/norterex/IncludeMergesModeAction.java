/*
 * Checkable action that makes its context the graph viewer's selection, resets the graph and
 * announces the change; it is checked while that context is selected.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class IncludeMergesModeAction extends ActionBase {
	private final TreeWalkContext commit;
	private final CommitGraphViewer repositoryModel;
	private final ChangeNotifier listener;

	public IncludeMergesModeAction(@NotNull TreeWalkContext commit, @NotNull CommitGraphViewer repositoryModel, @NotNull ChangeNotifier listener) {
		this.commit = commit;
		this.repositoryModel = repositoryModel;
		this.listener = listener;

		setEnabled(true);
		setVisible(true);
		setCheckable(true);
		updateState();
		// Every change the notifier fires re-evaluates the check mark, including the one perform
		// sends.
		listener.addListener(ignored -> updateState());
	}

	@Override
	protected void perform() {
		this.repositoryModel.setSelection(this.commit);
		this.repositoryModel.update(GraphUpdateMode.RESET, false, null, Collections.emptySet());
		// Fired after the selection is set, so listeners reading the selection see the new
		// context.
		this.listener.fireChange(this.commit);
	}

	private void updateState() {
		// Compared by reference, not equals.
		setChecked(this.commit == this.repositoryModel.getSelected());
	}
}
