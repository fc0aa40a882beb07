/*
 * Dialog page that lists commits as choice rows in one group and records the chosen commit on
 * confirm. createDialogArea builds one row per commit with an id, from the optional date, author
 * and short message plus the shortened id, and preselects the first row. validateSelection maps
 * the selected row back to its commit through commitForRow, which skips commits without an id in
 * the same way. getSelectedCommit is meaningful once validation has passed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class SelectCommitDialog extends WizardPage {
	private final List commits;
	private final LastChangedProvider settings;
	/**
	 * ChoiceEditor rows in display order, one per commit with an id, up to the row cap.
	 */
	private final List commitRows;
	private LogGraphCommit selectedCommit;

	public SelectCommitDialog(@NotNull List commits, @NotNull LastChangedProvider settings, @NotNull DialogParent dialogs) {
		super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgLogSelectCommit", dialogs);
		this.commits = commits;
		this.settings = settings;
		commitRows = new ArrayList();
		setTitle("Select Commit");
		getButtons().setOkLabel("Select");
	}

	@Override
	@NotNull
	protected Control createDialogArea(@NotNull Composite parent) {
		Composite panel = Widgets.createPanel(parent);
		GridBuilder builder = GridBuilder.create(panel);
		builder.initDefaults();
		builder.newRow();
		builder.horizontalFilling();
		EditorGroup group = new EditorGroup();
		// Grid position of the next row. It grows by two per row, so at most ten commit rows
		// appear: the tenth row leaves y at 20, and any further commit then triggers the ellipsis.
		int y = 0;
		Iterator iter = commits.iterator();

		while (iter.hasNext()) {
			LogGraphCommit commit = (LogGraphCommit) iter.next();
			StringBuilder text = new StringBuilder();
			CommitId id = commit.getCommitId();
			if (id == null) {
				text.append((String) Assertions.notNull((Object) commit.getFallbackTitle()));
			} else {
				Date date = commit.getDate();
				if (date != null) {
					text.append(this.settings.getDateFormats().getFormat().format(date));
					text.append(" - ");
				}

				String author = commit.getAuthor();
				if (author != null) {
					text.append(author);
					text.append(" - ");
				}

				String message = commit.getMessage();
				if (message != null) {
					text.append(CommitMessageShortener.toShortMessage(message));
					text.append(" - ");
				}

				text.append(CommitIdFormat.shorten(id));
				ChoiceEditor editor = new ChoiceEditor(text.toString(), group, panel);
				this.commitRows.add(editor);
				if (y == 0) {
					editor.select();
				}

				builder.newRow();
				builder.horizontalFilling();
				builder.add(editor.getControl(), y, 0);
				y += 2;
				// The ellipsis is added once y reaches 20 while more commits follow, and adding
				// rows stops there.
				if (y >= 20 && iter.hasNext()) {
					builder.newRow();
					builder.horizontalFilling();
					builder.add(Widgets.createLabel("...", SWT.NONE, panel), y, 0);
					break;
				}
			}
		}

		return panel;
	}

	@Override
	protected void validateSelection() {
		// Row index i is mapped to the i-th commit that has an id, since only those get rows.
		for (int i = 0; i < this.commitRows.size(); ++i) {
			ChoiceEditor commitRow = (ChoiceEditor) this.commitRows.get(i);
			if (commitRow.isSelected()) {
				this.selectedCommit = commitForRow(i);
				break;
			}
		}

		if (this.selectedCommit == null) {
			Dialogs.showMessage("sgLogSelectCommitNoSelected", this.getShell().getText(), "No commit selected.", "Please select a commit.", false, getDialogParent());
		} else {
			super.validateSelection();
		}

	}

	@NotNull
	public LogGraphCommit getSelectedCommit() {
		return this.selectedCommit;
	}

	/**
	 * Walks the commits, counting down only on those with an id. For example, with [A without id,
	 * B, C], row 1 skips A, decrements on B and returns C. Returns null when the row lies past the
	 * last such commit.
	 */
	private LogGraphCommit commitForRow(int row) {
		for (Object o : this.commits) {
			LogGraphCommit commit = (LogGraphCommit) o;
			if (commit.getCommitId() != null && row-- == 0) {
				return commit;
			}
		}
		return null;
	}
}
