/*
 * List view of the paths in a table that drives a comparison pane: each selected row becomes a
 * LogTarget, whose CommitDiffSource streams the two file versions. bindModel ties the view to the
 * file table and the view state. It copies the table's selection into the view and keeps the view
 * enabled only while the state is not busy. getNeighbor moves the selection up or down the table.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitListView extends ListViewBase implements ChangeEventListener {
	private final RootedRepository repository;
	/**
	 * Set by bindModel; getNeighbor and the selection listener need it bound first.
	 */
	private FileTable model;

	public CommitListView(
			final RootedRepository repository,
			final @NotNull CompareSettings settings,
			final ListFilter filter,
			final RepoAccess executor,
			final @NotNull ListOptions options,
			final @NotNull ViewModel viewModel) {
		super(settings, viewModel, options);
		this.repository = repository;
		init(executor, filter);
	}

	@Override
	@Nullable
	public LogTarget getNeighbor(int direction) {
		// With nothing selected and rows present, the first row is chosen and returned whatever
		// the direction.
		if (model.getSingleSelection() == null && model.getRowCount() > 0) {
			final FileRow row = (FileRow) model.getRows().get(0);
			model.selectObject(row);
			return new LogTarget(row.getRevision(), row.getHead(), row.getBase(), row.getTargetCommit(),
					row.getExtraCommit(), row.getRepository(), row.getContext());
		}

		final FileRow row = findNeighbor(direction);
		if (row != null) {
			model.selectObject(row);
			return new LogTarget(row.getRevision(), row.getHead(), row.getBase(), row.getTargetCommit(),
					row.getExtraCommit(), row.getRepository(), row.getContext());
		}

		return null;
	}

	/**
	 * The text component settings changed: the shown change is built again so it uses them.
	 */
	@Override
	public void event(@NotNull Set changes) {
		reload();
	}

	@Override
	protected String formatLabel(final LogTarget authorInfo) {
		return HistoryLabels.getChangesTitle(authorInfo.getRevision().getName(), null, null);
	}

	@Override
	@NotNull
	protected DiffSource createRowModel(@NotNull LogTarget authorInfo) {
		return new CommitDiffSource(authorInfo, repository);
	}

	@Override
	protected boolean isSameRow(@NotNull LogTarget item1, @NotNull LogTarget item2) {
		// Rows match on revision and head only; base, target and extra commits are ignored.
		return item1.getRevision().equals(item2.getRevision()) && item1.getHead().equals(item2.getHead());
	}

	public void bindModel(final ViewState viewState, final FileTable fileTable, final ListenerList statusListeners, final BusyCursors busyCursors) {
		updateEnabled(viewState);

		model = fileTable;

		// Copies the table's selection into the view when the view state reports a change. It
		// returns early when both are empty, or when both name the same revision and head (the
		// same test as isSameRow), so an unchanged selection is not set again.
		viewState.addListener(() -> {
			final FileRow row = (FileRow) model.getSingleSelection();
			final LogTarget authorInfo = getSelectedItem();
			if ((row == null) && (authorInfo == null)) {
				return;
			}
			if ((row != null) && (authorInfo != null)) {
				if (row.getRevision().equals(authorInfo.getRevision()) &&
						row.getHead().equals(authorInfo.getHead())) {
					return;
				}
			}

			if (row == null) {
				// A cleared table selection clears the view's selection too.
				setSelection(null, Mode.PROGRAMMATIC);
			} else {
				setSelection(new LogTarget(
						row.getRevision(), row.getHead(), row.getBase(), row.getTargetCommit(), row.getExtraCommit(), row.getRepository(), row.getContext()), Mode.PROGRAMMATIC);
			}
		});

		getOptions().set(statusListeners);
		getOptions().set(busyCursors);
	}

	private void updateEnabled(ViewState viewState) {
		final ContextListener l = () -> {
			getEnabledFlag().set(!viewState.isBusy());
		};

		viewState.addListener(l);
		// Called once now so the enabled flag matches the current busy state before any change
		// event arrives.
		l.contextChanged();
	}

	@Nullable
	private FileRow findNeighbor(final int direction) {
		final List<FileRow> rows = model.getRows();
		// indexOf returns -1 when nothing is selected, which the assertion rejects.
		final int selectedIndex = rows.indexOf(model.getSingleSelection());
		Assertions.assertTrue(selectedIndex >= 0);
		// Example: with 3 rows and index 2, direction +1 gives 3, outside 0..2, so null is
		// returned; direction -1 gives row 1.
		int neighborIndex = selectedIndex + direction;
		if (MathUtil.inRange(0, neighborIndex, rows.size() - 1)) {
			return rows.get(neighborIndex);
		}

		return null;
	}
}
