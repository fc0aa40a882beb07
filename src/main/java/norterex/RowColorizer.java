/*
 * Looks up each row's style through the RowModel and resolves it against the table model's color
 * settings; a row without a style gets null for both colors. Both colors use the same resolve call
 * and differ only in its last argument.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves foreground and background colors of table rows from their row style.
 */
class RowColorizer implements CellStyler<TableRow> {

	private final RowModel rowModel;
	final TableModel model;

	protected RowColorizer(TableModel model, @NotNull RowModel rowModel) {
		super();
		this.model = model;
		this.rowModel = rowModel;
	}

	@Override
	public int getIndex(TableRow row) {
		return row.getRowIndex();
	}

	/**
	 * One past the row's own index, so each row spans a single index.
	 */
	@Override
	public int getNextIndex(TableRow row) {
		return row.getRowIndex() + 1;
	}

	@Override
	public @Nullable Color getForegroundColor(@NotNull TableRow row) {
		final RowStyle style = rowModel.getRowStyle(row);
		if (style != null) {
			return RowColors.resolve(style, model.colorSettings, false, false);
		} else {
			return null;
		}
	}

	@Override
	public @Nullable Color getBackgroundColor(@NotNull TableRow row) {
		final RowStyle style = rowModel.getRowStyle(row);
		if (style != null) {
			return RowColors.resolve(style, model.colorSettings, false, true);
		} else {
			return null;
		}
	}
}
