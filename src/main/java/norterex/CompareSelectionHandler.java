package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Provides a 'Compare' action which is also applicable if two files are selected.
 */
public final class CompareSelectionHandler extends ContextAction {
	private final ChangeActionDispatcher dispatcher;

	public CompareSelectionHandler(ActionContext context, @NotNull ChangeActionDispatcher dispatcher, @NotNull OperationOptions options) {
		super(context, options);
		this.dispatcher = dispatcher;

		init();
	}

	/**
	 * Applicable when any selected commit is comparable, or else when exactly two revisions are
	 * selected.
	 */
	protected boolean isApplicable(@NotNull ActionContext context) {
		LogFileSelection selection = context.getLogFileSelection();
		if (selection.isEmpty()) {
			return false;
		}

		for (CommitInfo commit : (Collection<CommitInfo>) selection.getCommits()) {
			if (isComparable(commit)) {
				return true;
			}
		}

		return selection.getRevisions().size() == 2;
	}

	@Override
	protected void perform(@NotNull Object o) {
		performCompare((ActionContext) o);
	}

	protected void performCompare(@NotNull ActionContext context) {
		// get the selected nodes
		Collection collection = context.getLogFileSelection().getCommits();
		List list = filterComparable(collection);

		// The size test uses every selected commit, not just the comparable ones, so three files
		// never reach the two-file compare.
		if (collection.size() != 2) {
			// not exactly two files selected - show the changes of the comparable ones
			if (list.size() > 0) {
				showChanges(list);
			}

			return;
		}

		// try to compare 2 files
		if (list.size() != 2) {
			compareTwoFiles(collection);

			return;
		}

		// ask whether the files should be compared with each other or with the repository
		ChoiceDialog d = new ChoiceDialog("shCompareTwoFiles", "Compare",
		    "Should the selected two files be compared with each other?",
		    "The files can be compared to their repository content or to each other.", "Compare with Each Other",
		    "Compare with Repository", true, false, environment.getDialogParent());
		CompareChoiceListener l = new CompareChoiceListener(this, collection, list);
		d.open(l);
	}

	/**
	 * Compares the two selected files directly against each other.
	 */
	void compareTwoFiles(Collection collection) {
		// Callers pass exactly two elements, so the two next() calls cannot run past the end.
		Iterator iterator = collection.iterator();
		CommitInfo leftCommit = (CommitInfo) iterator.next();
		CommitInfo rightCommit = (CommitInfo) iterator.next();

		RepositoryGraphNode leftNode = leftCommit.getRootNode();
		RepositoryGraphNode rightNode = rightCommit.getRootNode();

		boolean leftIndexed = isIndexed(leftCommit);
		boolean rightIndexed = isIndexed(rightCommit);

		dispatcher.addCompare(leftNode, leftIndexed, rightNode, rightIndexed);
	}

	/**
	 * Returns true, if the given file is missing in the working directory, so its HEAD
	 * revision is compared instead.
	 */
	private boolean isIndexed(CommitInfo commit) {
		return commit.getStatus() == FileStatus.MISSING;
	}

	/**
	 * A conflicted file counts only once resolved; MODIFIED, UNCHANGED and MERGED files always
	 * count.
	 */
	private boolean isComparable(@NotNull CommitInfo commit) {
		FileStatus status = commit.getStatus();
		if (status == FileStatus.CONFLICT) {
			return commit.isResolved();
		}

		return status == FileStatus.MODIFIED || status == FileStatus.UNCHANGED || status == FileStatus.MERGED;
	}

	/**
	 * Asks for confirmation with the file count before scheduling one compare per file.
	 */
	void showChanges(List list) {
		ChangesDialogs.showChanges(list.size(), "Show Changes", "show changes for", "Show Changes",
		    () -> dispatcher.addChanges(list), environment.getDialogParent());
	}

	private List filterComparable(Collection collection) {
		List list = new ArrayList(collection.size());
		for (CommitInfo commit : (Collection<CommitInfo>) collection) {
			if (isComparable(commit)) {
				list.add(commit);
			}
		}

		return list;
	}

	@Override
	protected boolean isApplicable(@NotNull GenericNode node) {
		return isApplicable((ActionContext) node);
	}
}
