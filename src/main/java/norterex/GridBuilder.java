/*
 * Lays out an SWT composite's children on a grid of row and column tracks, which callers declare
 * and fill through many alias methods. Each placement becomes a Cell record, kept in insertion
 * order. The builder installs its own inner Layout, whose computeSize and layout calls run sizes
 * and then offsets over the visible cells. Columns are sized first so that wrapping controls can
 * be measured at their column width. A current-row cursor lets callers append rows without
 * counting indices, and a static weak registry lets builders that share a key give a grouped
 * column the widest natural width among them, so label columns line up across panels.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Scrollable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Lays out the children of a composite in a grid of rows and columns. Columns and rows may be
 * declared (preferred, filling, fixed or gap tracks); a control is placed at a row and a column,
 * optionally spanning several of them. Tracks nobody declared take the preferred size of their
 * controls; an empty preferred track takes no space. Without a declared filling column the last
 * used column takes the excess width; without a declared filling row the rows holding a
 * scrollable control take the excess height.
 * <p>
 * Besides the declarations the builder keeps a current row: the "current row" methods return it
 * (starting one where none is open), the "next row" methods start a new one, and endRow closes it.
 */
public final class GridBuilder {

    /**
     * PREFERRED tracks take their largest single-span cell, and FILL tracks also share the excess.
     * FIXED tracks keep their declared size whatever they hold, while GAP tracks start at their
     * size and still grow for a single-span cell. GAP and FIXED tracks both cut the spacing
     * between their neighbours.
     */
    private enum Kind {
        PREFERRED, FILL, FIXED, GAP
    }

    /**
     * One declared row or column. Size is read only for FIXED and GAP tracks; tracks of other
     * kinds start at zero and are sized from their cells.
     */
    private static final class Track {
        private final Kind kind;
        private final int size;

        Track(@NotNull Kind kind, int size) {
            this.kind = kind;
            this.size = size;
        }
    }

    /**
     * One placed control with its grid position and growth flags. defaultGrowY marks a placement
     * made by a short form of add: its vertical fill is then decided by isLarge at layout time
     * rather than by growY.
     */
    private static final class Cell {
        private final Control control;
        private final int row;
        private final int column;
        private final int rowSpan;
        private final int columnSpan;
        private final boolean shrinkX;
        private final boolean growX;
        private final boolean shrinkY;
        private final boolean growY;
        private final boolean defaultGrowY;

        Cell(@NotNull Control control, int row, int column, int rowSpan, int columnSpan, boolean shrinkX, boolean growX, boolean shrinkY, boolean growY, boolean defaultGrowY) {
            this.control = control;
            // Negative positions are clamped to the first row or column, and spans below one are
            // raised to one, so indexing in sizes and layout stays in range; for example, column
            // -3 with span 0 becomes column 0 with span 1.
            this.row = Math.max(0, row);
            this.column = Math.max(0, column);
            this.rowSpan = Math.max(1, rowSpan);
            this.columnSpan = Math.max(1, columnSpan);
            this.shrinkX = shrinkX;
            this.growX = growX;
            this.shrinkY = shrinkY;
            this.growY = growY;
            this.defaultGrowY = defaultGrowY;
        }
    }

    // Builders that share a key get the same width for the column registered with it.
    private static final Map<Object, Map<Integer, Set<GridBuilder>>> COLUMN_GROUPS = new WeakHashMap<>();

    /**
     * Not final, because nest moves a grid built in its parent's composite into a new child
     * composite and points this field there.
     */
    private Composite composite;
    /**
     * Only declared tracks are held here; tracks beyond them that cells reach are sized as
     * PREFERRED.
     */
    private final List<Track> columns = new ArrayList<>();
    private final List<Track> rows = new ArrayList<>();
    /**
     * Keyed by control, so placing a control again replaces its cell while keeping its first
     * position in iteration order; that order is also the order in which spanning cells are sized.
     */
    private final Map<Control, Cell> cells = new LinkedHashMap<>();
    /**
     * Maps a column index to the group key it was registered with in COLUMN_GROUPS, so that reset
     * and a re-registration can leave the old group.
     */
    private final Map<Integer, Object> groupedColumns = new HashMap<>();
    /**
     * The scaled gap size. It is the default spacing, the width of a gap column and, times four,
     * the size of a fixed track; addGap's rows are twice it.
     */
    private final int unit;

    /**
     * Margins start at zero. Only setMargins, setPadding and setMargin change them, and each of
     * these sets both axes together.
     */
    private int marginWidth;
    private int marginHeight;
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Zero means no minimum. A positive value is a width the columns are grown to through the
     * growing columns.
     */
    private int minimumWidth;
    /**
     * The growX of the short add forms. setDefaultFill and align toggle it, and the change affects
     * later placements only.
     */
    private boolean defaultFillX = true;

    /**
     * Starts at -1 before any row exists. rowOpen tells whether the row at currentRow may still
     * take placements through the current-row methods; adding a gap row closes it.
     */
    private int currentRow = -1;
    private boolean rowOpen;

    public GridBuilder(@NotNull Composite composite) {
        this.composite = composite;
        // The base gap from Spacing times the Scaling factor gives a pixel size used for gaps,
        // spacing and fixed tracks.
        this.unit = Spacing.getInstance().getGap() * Scaling.instance().factor();
        this.horizontalSpacing = unit;
        this.verticalSpacing = unit;
        // Installing the layout here means a second builder on the same composite takes the layout
        // over; nest relies on this and restores the first builder's layout.
        composite.setLayout(new GridLayoutImpl());
    }

    // ---- creation ----------------------------------------------------------------------------

    /**
     * A new builder that takes over the layout of the composite.
     */
    @NotNull
    public static GridBuilder create(@NotNull Composite composite) {
        return new GridBuilder(composite);
    }

    @NotNull
    public static GridBuilder create(@NotNull Composite composite, boolean margins) {
        final GridBuilder builder = new GridBuilder(composite);
        // Only the margins are set here; spacing already defaults to unit in the constructor.
        if (margins) {
            builder.setMargins();
        }
        return builder;
    }

    /**
     * The builder that already lays out the composite, else a new one.
     */
    @NotNull
    public static GridBuilder of(@NotNull Composite composite) {
        final Layout layout = composite.getLayout();
        if (layout instanceof GridLayoutImpl) {
            return ((GridLayoutImpl) layout).builder();
        }
        // A composite laid out by anything else gets a new builder, and that builder's constructor
        // replaces the existing layout.
        return new GridBuilder(composite);
    }

    @NotNull
    public static GridBuilder forComposite(@NotNull Composite composite) {
        return of(composite);
    }

    // ---- helpers for controls in a plain grid layout ----------------------------------------

    /**
     * Lets the editor's control take the width of its cell in a grid-data layout.
     */
    public static void fillHorizontally(@NotNull Editor editor) {
        Layouts.applyDefaults(editor.getControl());
    }

    /**
     * Lets the control fill its cell of a grid-data layout in both directions.
     */
    public static void apply(@NotNull Control control) {
        Layouts.fill(control);
    }

    @NotNull
    public static Control wrap(@NotNull Editor editor) {
        return editor.getControl();
    }

    @NotNull
    public Composite getComposite() {
        // After this builder has been placed as a nested grid into the builder of the same
        // composite, this returns the new child composite, not the one given at construction.
        return composite;
    }

    // ---- placing controls --------------------------------------------------------------------

    public void add(@NotNull Control control, int row, int column) {
        add(control, row, column, 1, 1);
    }

    /**
     * Places the control; a combo's label, made just before it by its editor, goes to the column
     * and the combo two columns further, as for an editor.
     */
    public void add(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        // Example: with columns [label, gap, fill, gap, fill], a combo added at column 2 with its
        // unplaced label before it becomes a nested grid at column 2 spanning max(1, 5 - 2) = 3
        // columns, holding the label, a gap and the combo.
        if (nestsWithLabel(control, column)) {
            // the label of a combo in a filling column declared before others: the label and the
            // combo in a grid of their own there, reaching the last column
            final GridBuilder field = new GridBuilder(composite);
            field.addFillColumn();
            // Inside the one-column field grid the combo's column is the last one, so
            // nestsWithLabel is false there and comboLabelShift places the label at column 0 and
            // the combo at column 2.
            field.add(control, 0, 0);
            add(field, row, column, rowSpan, Math.max(columnSpan, columns.size() - column));
            return;
        }
        // For a combo whose label was just placed at the column, the combo moves two columns right
        // and its span shrinks by two, never below one; other controls get a shift of 0.
        final int shift = comboLabelShift(control, row, column);
        // In this short form the cell may shrink both ways and grows horizontally per
        // defaultFillX. With defaultGrowY true, its vertical growth is decided by isLarge during
        // layout.
        put(control, row, column + shift, rowSpan, Math.max(1, columnSpan - shift), true, defaultFillX, true, isLarge(control), true);
    }

    /**
     * Places the control; per axis it may shrink below and grow beyond its preferred size to
     * the size of its cell.
     */
    public void add(@NotNull Control control, int row, int column, boolean shrinkX, boolean growX, boolean shrinkY, boolean growY) {
        add(control, row, column, 1, 1, shrinkX, growX, shrinkY, growY);
    }

    public void add(@NotNull Control control, int row, int column, int rowSpan, int columnSpan, boolean shrinkX, boolean growX, boolean shrinkY, boolean growY) {
        final int shift = comboLabelShift(control, row, column);
        // The explicit flags are kept as given. defaultGrowY is false, so growY decides the
        // vertical fill, and a row only grows for a single-row cell whose control is large.
        put(control, row, column + shift, rowSpan, Math.max(1, columnSpan - shift), shrinkX, growX, shrinkY, growY, false);
    }

    /**
     * Places an editor. A label the editor created just before its control (and nobody placed)
     * goes to the column, the control two columns further, past the gap column.
     */
    public void add(@NotNull Editor editor, int row, int column) {
        add(editor, row, column, 1, 1);
    }

    public void add(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        final Control control = editor.getControl();
        // placeLabelOf places the editor's label at the column first. The label is then a cell, so
        // labelOf finds nothing for the control and the combo branch of add cannot shift it a
        // second time.
        if (placeLabelOf(control, row, column)) {
            // Example: an editor at column 0 of the form columns puts its label at 0 and its
            // control at 2, past the gap column; a span of 3 becomes 1.
            add(control, row, column + 2, rowSpan, Math.max(1, columnSpan - 2));
        }
        else {
            add(control, row, column, rowSpan, columnSpan);
        }
    }

    public void add(@NotNull Editor editor, int row, int column, boolean shrinkX, boolean growX, boolean shrinkY, boolean growY) {
        add(editor, row, column, 1, 1, shrinkX, growX, shrinkY, growY);
    }

    public void add(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan, boolean shrinkX, boolean growX, boolean shrinkY, boolean growY) {
        final Control control = editor.getControl();
        // Same label handling as above, with the caller's growth flags kept for the control.
        if (placeLabelOf(control, row, column)) {
            add(control, row, column + 2, rowSpan, Math.max(1, columnSpan - 2), shrinkX, growX, shrinkY, growY);
        }
        else {
            add(control, row, column, rowSpan, columnSpan, shrinkX, growX, shrinkY, growY);
        }
    }

    /**
     * Places the composite of another builder, a nested grid.
     */
    public void add(@NotNull GridBuilder grid, int row, int column) {
        add(nest(grid), row, column);
    }

    public void add(@NotNull GridBuilder grid, int row, int column, int rowSpan, int columnSpan) {
        add(nest(grid), row, column, rowSpan, columnSpan);
    }

    /**
     * A grid built in this builder's own composite moves with its controls into a composite of
     * its own there, laid out by that grid, and this builder lays out the composite again.
     */
    @NotNull
    private Composite nest(@NotNull GridBuilder grid) {
        // Only a different builder that shares this composite needs moving; in every other case
        // the grid's composite is placed as it is.
        if (grid == this || grid.composite != composite) {
            return grid.composite;
        }
        // The new child composite holds the nested grid. Only controls that the grid has placed
        // are moved, so any other children of the composite stay where they are.
        final Composite own = new Composite(composite, SWT.NONE);
        for (Control control : grid.cells.keySet()) {
            control.setParent(own);
        }
        grid.composite = own;
        // A new layout instance of the nested builder, an inner class bound to it, lays out the
        // child composite.
        own.setLayout(grid.new GridLayoutImpl());
        // The nested builder's constructor had taken over this composite's layout; this gives it
        // back to this builder.
        composite.setLayout(new GridLayoutImpl());
        return own;
    }

    /**
     * Places a plain label with the text.
     */
    public void add(@NotNull String text, int row, int column) {
        add(createLabel(text), row, column);
    }

    public void add(@NotNull String text, int row, int column, int rowSpan, int columnSpan) {
        add(createLabel(text), row, column, rowSpan, columnSpan);
    }

    /**
     * The place, placeSpan, placeFilled, addSpanning, addSpanned, addSpan, addAligned, addCell,
     * addControl and addGrid forms below only forward to the matching add overload.
     */
    public void place(@NotNull Control control, int row, int column) {
        add(control, row, column);
    }

    public void place(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void place(@NotNull Control control, int row, int column, boolean shrinkX, boolean growX, boolean shrinkY, boolean growY) {
        add(control, row, column, shrinkX, growX, shrinkY, growY);
    }

    public void place(@NotNull Control control, int row, int column, int rowSpan, int columnSpan, boolean shrinkX, boolean growX, boolean shrinkY, boolean growY) {
        add(control, row, column, rowSpan, columnSpan, shrinkX, growX, shrinkY, growY);
    }

    public void place(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void place(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        add(editor, row, column, rowSpan, columnSpan);
    }

    public void place(@NotNull GridBuilder grid, int row, int column) {
        add(grid, row, column);
    }

    public void place(@NotNull GridBuilder grid, int row, int column, int rowSpan, int columnSpan) {
        add(grid, row, column, rowSpan, columnSpan);
    }

    public void place(@NotNull String text, int row, int column) {
        add(createLabel(text), row, column);
    }

    public void place(@NotNull String text, int row, int column, int rowSpan, int columnSpan) {
        add(createLabel(text), row, column, rowSpan, columnSpan);
    }

    public void placeSpan(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void placeFilled(@NotNull Control control, int row, int column, boolean shrinkX, boolean growX, boolean shrinkY, boolean growY) {
        add(control, row, column, shrinkX, growX, shrinkY, growY);
    }

    public void addSpanning(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void addSpanning(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        add(editor, row, column, rowSpan, columnSpan);
    }

    public void addSpanning(@NotNull GridBuilder grid, int row, int column, int rowSpan, int columnSpan) {
        add(grid, row, column, rowSpan, columnSpan);
    }

    public void addSpanned(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void addSpanned(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        add(editor, row, column, rowSpan, columnSpan);
    }

    public void addSpan(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void addSpan(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        add(editor, row, column, rowSpan, columnSpan);
    }

    public void addAligned(@NotNull Control control, int row, int column, boolean shrinkX, boolean growX, boolean shrinkY, boolean growY) {
        add(control, row, column, shrinkX, growX, shrinkY, growY);
    }

    public void addAligned(@NotNull Control control, int row, int column, int rowSpan, int columnSpan, boolean shrinkX, boolean growX, boolean shrinkY, boolean growY) {
        add(control, row, column, rowSpan, columnSpan, shrinkX, growX, shrinkY, growY);
    }

    public void addCell(@NotNull Control control, int row, int column) {
        add(control, row, column);
    }

    public void addCell(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void addControl(@NotNull Control control, int row, int column) {
        add(control, row, column);
    }

    public void addGrid(@NotNull GridBuilder grid, int row, int column) {
        add(grid, row, column);
    }

    /**
     * A bold section title.
     */
    public void addTitle(@NotNull String text, int row, int column, int rowSpan, int columnSpan) {
        final Label label = createLabel(text);
        // The bold bit is added to the existing style of every FontData of the label's font, so
        // other style bits such as italic stay.
        final FontData[] data = label.getFont().getFontData();
        for (FontData fontData : data) {
            fontData.setStyle(fontData.getStyle() | SWT.BOLD);
        }
        // A Font created here must be disposed by its creator; the dispose listener ties its
        // lifetime to the label's.
        final Font bold = new Font(label.getDisplay(), data);
        label.setFont(bold);
        label.addDisposeListener(e -> bold.dispose());
        add(label, row, column, rowSpan, columnSpan);
    }

    // ---- column declarations; each returns the new column's index ----------------------------

    public int addColumn() {
        // Each declaration appends to columns and returns the new index, which callers keep to
        // place controls by.
        return addColumn(Kind.PREFERRED, 0);
    }

    public int addPreferredColumn() {
        return addColumn();
    }

    public int addPrefColumn() {
        return addColumn();
    }

    public int addDefaultColumn() {
        return addColumn();
    }

    public int addLabelColumn() {
        return addColumn();
    }

    public int addFitColumn() {
        return addColumn();
    }

    public int labelColumn() {
        return addColumn();
    }

    public int addFillColumn() {
        return addColumn(Kind.FILL, 0);
    }

    public int addGrowingColumn() {
        return addFillColumn();
    }

    public int fillColumn() {
        return addFillColumn();
    }

    public int expandColumn() {
        return addFillColumn();
    }

    public int addGapColumn() {
        // A gap column is unit wide and cuts the spacing on both sides of it (see total), yet it
        // still widens to a control placed alone in it.
        return addColumn(Kind.GAP, unit);
    }

    public int addColumnGap() {
        return addGapColumn();
    }

    public int gapColumn() {
        return addGapColumn();
    }

    public int addColumnSpacing() {
        return addGapColumn();
    }

    public int addSpacingColumn() {
        return addGapColumn();
    }

    public int addHorizontalGap() {
        return addGapColumn();
    }

    /**
     * An indentation column, as wide as a check box.
     */
    public int addFixedColumn() {
        // Four units wide. A FIXED track keeps that width whatever single-span control it holds.
        return addColumn(Kind.FIXED, 4 * unit);
    }

    public int addIndentColumn() {
        return addFixedColumn();
    }

    public int addFixedColumn(int width) {
        return addColumn(Kind.FIXED, width);
    }

    public int fixedColumn(int width) {
        return addFixedColumn(width);
    }

    /**
     * A column for labels, of their preferred width.
     */
    public int labelAlign() {
        return addColumn();
    }

    /**
     * A column that takes the excess width.
     */
    public int fillAlign() {
        return addFillColumn();
    }

    /**
     * The form columns: labels, a gap and the filling field column, unless columns are declared.
     */
    public void initColumns() {
        // Only an empty column list gets the three form columns, so calling this again, or after
        // custom declarations, changes nothing. The label column gets index 0, the gap 1 and the
        // field 2.
        if (columns.isEmpty()) {
            addColumn();
            addGapColumn();
            addFillColumn();
        }
    }

    public void setColumns() {
        initColumns();
    }

    public void columns() {
        initColumns();
    }

    public void startColumns() {
        initColumns();
    }

    public void beginColumns() {
        initColumns();
    }

    public void addLabelColumns() {
        initColumns();
    }

    public void startColumnGroup() {
        initColumns();
    }

    /**
     * Default margins and spacing and the form columns.
     */
    public void useDefaults() {
        // Sets margins from Spacing, resets spacing to unit, then adds the form columns if none
        // are declared.
        setMargins();
        setSpacing();
        initColumns();
    }

    public void initDefaults() {
        useDefaults();
    }

    public void configure() {
        useDefaults();
    }

    public void initialize() {
        useDefaults();
    }

    // ---- row declarations; each returns the new row's index ----------------------------------

    public int addRow() {
        // Appends a row unconditionally, unlike nextRow, which reuses an open row that is still
        // empty.
        return addRow(Kind.PREFERRED, 0);
    }

    public int addPrefRow() {
        return addRow();
    }

    public int addPreferredRow() {
        return addRow();
    }

    public int preferredRow() {
        return addRow();
    }

    public int addDefaultRow() {
        return addRow();
    }

    public int addCompactRow() {
        return addRow();
    }

    public int addFirstRow() {
        return addRow();
    }

    public int addLabelRow() {
        return addRow();
    }

    public int addGrowingRow() {
        // A FILL row takes a share of the excess height. Once any row is FILL, large controls no
        // longer decide which rows grow.
        return addRow(Kind.FILL, 0);
    }

    public int addFillRow() {
        return addGrowingRow();
    }

    public int addFillingRow() {
        return addGrowingRow();
    }

    public int addFill() {
        return addGrowingRow();
    }

    public int addFixedRow() {
        // Four units high, and not stretched by the heights of its controls.
        return addRow(Kind.FIXED, 4 * unit);
    }

    public int addFixedRow(int height) {
        return addRow(Kind.FIXED, height);
    }

    /**
     * A new row at least the height high, given in tenths of a pixel as the widths of
     * {@link FieldFactory}.
     */
    public int setRowHeight(int height) {
        // Integer division applies, so 255 gives a 25-pixel gap row. Being a GAP row, it is closed
        // at once, and it still grows to a taller single-row control.
        return addRow(Kind.GAP, height / 10);
    }

    // ---- gap rows ----------------------------------------------------------------------------

    /**
     * A gap row; among the first declared columns, before any row, a gap column.
     */
    public int addGap() {
        // While only columns are declared (no row and no cell yet), a gap belongs to the columns.
        // Afterwards it is a gap row of two units, which closes the open row so the next
        // current-row call starts a fresh one.
        return declaringColumns() ? addGapColumn() : addRow(Kind.GAP, unit * 2);
    }

    public int addRowGap() {
        return addGap();
    }

    public int addGapRow() {
        return addGap();
    }

    public int addVerticalGap() {
        return addGap();
    }

    public int addSpacing() {
        return addGap();
    }

    public int addSpace() {
        return addGap();
    }

    public int addSpacer() {
        return addGap();
    }

    public int gap() {
        return addGap();
    }

    public int space() {
        return addGap();
    }

    public int spacer() {
        return addGap();
    }

    public int skipRow() {
        return addGap();
    }

    public int startGap() {
        return addGap();
    }

    public int addExtraSpacing() {
        return addGap();
    }

    public int addSmallRowGap() {
        // One unit high, half of the gap row that addGap adds.
        return addRow(Kind.GAP, unit);
    }

    public int addSmallGap() {
        // Makes the same column-or-row choice as addGap, with a one-unit row.
        return declaringColumns() ? addGapColumn() : addSmallRowGap();
    }

    /**
     * A gap row with a horizontal separator line across all columns.
     */
    public int addSeparator() {
        final int row = addGap();
        // SWT.SEPARATOR with SWT.HORIZONTAL draws a horizontal line; labelOf skips separator
        // labels, so an editor never takes this line for its label.
        final Label line = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        // The line spans every column counted so far, declared or reached by a cell, with at least
        // one. It fills horizontally but keeps its preferred height.
        put(line, row, 0, 1, Math.max(1, getColumnCount()), true, true, false, false, false);
        return row;
    }

    public int addSeparatorRow() {
        return addSeparator();
    }

    public int separate() {
        return addSeparator();
    }

    public int separator() {
        return addSeparator();
    }

    /**
     * A gap row with the spacer's line from the column to the last column.
     */
    public int addSpacerRow(int column, @NotNull GridSpacer spacer) {
        final int row = addGap();
        // The span runs from the column to the last counted column, with at least one; for
        // example, column 2 of 5 spans 3.
        put(spacer.createControl(composite), row, column, 1, Math.max(1, getColumnCount() - column), true, true, false, false, false);
        return row;
    }

    public int nextRowWithGap() {
        // The gap row closes the open row, so nextRow then appends a new row instead of reusing an
        // empty one.
        addGap();
        return nextRow();
    }

    // ---- the current row ---------------------------------------------------------------------

    /**
     * The open row, started where there is none.
     */
    public int currentRow() {
        // A closed row, no row yet (-1), or a gap row all lead to startRow, which appends a
        // PREFERRED row; the returned index is where callers place the next controls.
        if (!rowOpen || currentRow < 0 || rows.get(currentRow).kind == Kind.GAP) {
            return startRow(Kind.PREFERRED);
        }
        return currentRow;
    }

    /**
     * The open row; a new one where there is none or the open one holds a control (a heading's
     * row, the section below it).
     */
    public int row() {
        // A row that already holds a cell, including a cell spanning down into it, is left and a
        // new row is started; an empty open row is reused.
        return rowOpen && currentRow >= 0 && hasCellInRow(currentRow) ? nextRow() : currentRow();
    }

    /**
     * getRow through fullSpan below each return the same row index as currentRow(), with the same
     * side effect of starting a row when none is open.
     */
    public int getRow() {
        return currentRow();
    }

    public int cell() {
        return currentRow();
    }

    public int firstCell() {
        return currentRow();
    }

    public int currentRowIndex() {
        return currentRow();
    }

    public int currentColumn() {
        return currentRow();
    }

    public int currentColumnIndex() {
        return currentRow();
    }

    public int getControlColumn() {
        return currentRow();
    }

    public int getParent() {
        return currentRow();
    }

    public int column() {
        return currentRow();
    }

    public int getColumn() {
        return currentRow();
    }

    public int getWidth() {
        return currentRow();
    }

    public int getColumns() {
        return currentRow();
    }

    public int columnCount() {
        return currentRow();
    }

    public int getLeftMargin() {
        return currentRow();
    }

    public int getSpan() {
        return currentRow();
    }

    public int fullSpan() {
        return currentRow();
    }

    /** Starts the row of a window's content, which takes the excess height. */
    public int topSlot() {
        return fillRow();
    }

    /**
     * Starts a new row, unless the open row is still empty.
     */
    public int nextRow() {
        // startRow reuses the open row while it holds no cell, so repeated calls without
        // placements return the same index; on a fresh builder, nextRow and then nextRow give 0
        // and 0.
        return startRow(Kind.PREFERRED);
    }

    /**
     * newRow through startRowGroup, and footer, bottomSlot and centerSlot, are other names for
     * nextRow.
     */
    public int newRow() {
        return nextRow();
    }

    /** The row below the content, e.g. a window's status line. */
    public int footer() {
        return nextRow();
    }

    public int beginRow() {
        return nextRow();
    }

    public int startRow() {
        return nextRow();
    }

    public int newLine() {
        return nextRow();
    }

    public int nextLine() {
        return nextRow();
    }

    public int lineBreak() {
        return nextRow();
    }

    public int nextColumn() {
        return nextRow();
    }

    public int fillHorizontal() {
        return nextRow();
    }

    public int begin() {
        return nextRow();
    }

    public int beginSection() {
        return nextRow();
    }

    public int startSection() {
        return nextRow();
    }

    public int beginContent() {
        return nextRow();
    }

    public int beginBody() {
        return nextRow();
    }

    public int beginGroup() {
        return nextRow();
    }

    public int beginTable() {
        return nextRow();
    }

    public int beginGrid() {
        return nextRow();
    }

    public int startGrid() {
        return nextRow();
    }

    public int beginLayout() {
        return nextRow();
    }

    public int startRows() {
        return nextRow();
    }

    public int startRowGroup() {
        return nextRow();
    }

    public int bottomSlot() {
        return nextRow();
    }

    /**
     * Starts a new row that takes the excess height.
     */
    public int fillRow() {
        // On an empty open row the track is turned into FILL in place; otherwise a new FILL row is
        // appended.
        return startRow(Kind.FILL);
    }

    public int fillCell() {
        return fillRow();
    }

    public int fillBoth() {
        return fillRow();
    }

    public int getFill() {
        return fillRow();
    }

    public int fillRemaining() {
        return fillRow();
    }

    public int fillRows() {
        return fillRow();
    }

    /** Starts a row below the content, e.g. for the notices of a window. */
    public int centerSlot() {
        return nextRow();
    }

    public int expandVertical() {
        return fillRow();
    }

    public int grabVertical() {
        return fillRow();
    }

    /** Below the open row, a small gap and then a row that takes the excess height. */
    public int grabHeight() {
        // The small gap row closes the open row, and addRow is called directly, so the fill row is
        // always newly appended rather than a reused empty one.
        addSmallRowGap();
        return addRow(Kind.FILL, 0);
    }

    /**
     * Closes the open row; the next current-row call starts a new one.
     */
    public void endRow() {
        // Only the flag changes. currentRow keeps its index, and put still compares new placements
        // against it.
        rowOpen = false;
    }

    public void end() {
        endRow();
    }

    public void endSection() {
        endRow();
    }

    public void endRowGroup() {
        endRow();
    }

    public void finish() {
        endRow();
        // Lays the composite out again with changed set to true, after the open row is closed.
        composite.layout(true);
    }

    public void build() {
        finish();
    }

    public void apply() {
        finish();
    }

    /**
     * Forgets all declarations and placements.
     */
    public void reset() {
        columns.clear();
        rows.clear();
        cells.clear();
        // Group memberships are removed before groupedColumns is cleared, because that map is how
        // this builder finds the groups that hold it.
        for (Map.Entry<Integer, Object> entry : groupedColumns.entrySet()) {
            members(entry.getValue(), entry.getKey()).remove(this);
        }
        groupedColumns.clear();
        currentRow = -1;
        rowOpen = false;
    }

    public int getColumnCount() {
        // Returns the larger of the declared columns and the columns reached by cells; three
        // declared columns and a cell at column 3 spanning 2 give 5.
        int count = columns.size();
        for (Cell cell : cells.values()) {
            count = Math.max(count, cell.column + cell.columnSpan);
        }
        return count;
    }

    /**
     * The number of rows, after endRow the row the next current-row call starts included.
     */
    public int getRowCount() {
        int count = rows.size();
        for (Cell cell : cells.values()) {
            count = Math.max(count, cell.row + cell.rowSpan);
        }
        // With the row closed, one row is added for the row the next current-row call will start;
        // for example, three rows followed by endRow give 4.
        return rowOpen || count == 0 ? count : count + 1;
    }

    /**
     * The width of a label column: 15 average characters.
     */
    public int getLabelWidth() {
        return 15 * Composites.getCharWidth(composite);
    }

    // ---- column width (horizontal growth) ----------------------------------------------------

    /**
     * Lets the last column take the excess width.
     */
    public void expandHorizontal() {
        // With no declared columns a new FILL column 0 is added; otherwise the last declared
        // column is replaced by a FILL track, and any fixed or gap size it had is dropped.
        if (columns.isEmpty()) {
            addFillColumn();
        }
        else {
            columns.set(columns.size() - 1, new Track(Kind.FILL, 0));
        }
    }

    /**
     * grabHorizontal through span below, and setWeight, all make the last declared column fill
     * through expandHorizontal.
     */
    public void grabHorizontal() {
        expandHorizontal();
    }

    public void growHorizontally() {
        expandHorizontal();
    }

    public void horizontalFilling() {
        expandHorizontal();
    }

    public void fillWidth() {
        expandHorizontal();
    }

    public void fillColumns() {
        expandHorizontal();
    }

    public void expandColumns() {
        expandHorizontal();
    }

    public void expand() {
        expandHorizontal();
    }

    public void grow() {
        expandHorizontal();
    }

    public void grab() {
        expandHorizontal();
    }

    public void grabExcess() {
        expandHorizontal();
    }

    public void setGrab() {
        expandHorizontal();
    }

    public void setExpand() {
        expandHorizontal();
    }

    public void spanAll() {
        expandHorizontal();
    }

    public void span() {
        expandHorizontal();
    }

    /**
     * Controls placed with the short forms fill their cell horizontally (the default).
     */
    public void setDefaultFill() {
        defaultFillX = true;
    }

    public void fill() {
        setDefaultFill();
    }

    /**
     * Controls placed with the short forms keep their preferred width, left-aligned.
     */
    public void align() {
        // Only later short-form placements are affected; cells already placed keep their growX.
        defaultFillX = false;
    }

    /** Cells keep to the top of their rows, as they do anyway; the horizontal fill stays. */
    public void alignTop() {
    }

    /**
     * top, bottom and center call align, so they also turn off the horizontal fill of later
     * short-form placements.
     */
    public void top() {
        align();
    }

    public void bottom() {
        align();
    }

    public void center() {
        align();
    }

    /**
     * wrap and setWrap restore the default horizontal fill for later short-form placements.
     */
    public void wrap() {
        setDefaultFill();
    }

    public void setWrap() {
        setDefaultFill();
    }

    /**
     * An indentation column before the next declared ones; after a control in the open row, a new
     * row instead.
     */
    public void indent() {
        // After a placement in the open row, the row is just closed so the next current-row call
        // starts a new one; otherwise a four-unit fixed column is appended to the declared
        // columns.
        if (rowOpen && hasCellInRow(currentRow)) {
            endRow();
        }
        else {
            addFixedColumn();
        }
    }

    public void setWeight(int weight) {
        expandHorizontal();
    }

    public void minWidth(int width) {
        // A positive width makes sizes grow the growing columns until their total reaches it; zero
        // or less has no effect.
        minimumWidth = width;
    }

    // ---- margins and spacing -----------------------------------------------------------------

    public void setMargins() {
        // Margin width and height both come from Spacing's margin scaled by the Scaling factor.
        marginWidth = Spacing.getInstance().getMargin() * Scaling.instance().factor();
        marginHeight = marginWidth;
    }

    public void initMargins() {
        setMargins();
    }

    public void setPadding() {
        final int padding = Spacing.getInstance().getPadding() * Scaling.instance().factor();
        marginWidth = padding;
        marginHeight = padding;
    }

    public void setMargin(int margin) {
        marginWidth = margin;
        marginHeight = margin;
    }

    public void noMargins() {
        setMargin(0);
    }

    public void trim() {
        noMargins();
    }

    public void setSpacing() {
        horizontalSpacing = unit;
        verticalSpacing = unit;
    }

    public void initSpacing() {
        setSpacing();
    }

    public void useDefaultSpacing() {
        setSpacing();
    }

    public void spacing() {
        setSpacing();
    }

    public void columnSpacing() {
        // Only the horizontal spacing is reset to unit; rowSpacing resets only the vertical one.
        horizontalSpacing = unit;
    }

    public void rowSpacing() {
        verticalSpacing = unit;
    }

    public void setSpacing(int spacing) {
        horizontalSpacing = spacing;
        verticalSpacing = spacing;
    }

    public void noSpacing() {
        setSpacing(0);
    }

    // ---- shared column widths ----------------------------------------------------------------

    /**
     * Gives the column the same width in every builder registered with the same key, so that
     * the label columns of several panels line up.
     */
    public void alignColumn(int column, @NotNull Object key) {
        // put returns the key the column was registered with before. The builder leaves that group
        // first, so each of its columns belongs to at most one group at a time.
        final Object previous = groupedColumns.put(column, key);
        if (previous != null) {
            final Set<GridBuilder> members = members(previous, column);
            members.remove(this);
        }
        // Registering again under the same key removes and re-adds the builder, so it stays in
        // that group.
        members(key, column).add(this);
    }

    public void setContext(int column, @NotNull Object key) {
        alignColumn(column, key);
    }

    public void setParent(int column, @NotNull Object key) {
        alignColumn(column, key);
    }

    public void setLabelGroup(int column, @NotNull Object key) {
        alignColumn(column, key);
    }

    public void addGroup(int column, @NotNull Object key) {
        alignColumn(column, key);
    }

    public void setLayoutData(int column, @NotNull Object key) {
        alignColumn(column, key);
    }

    public void setColumn(int column, @NotNull Object key) {
        alignColumn(column, key);
    }

    public void setSpacing(int column, @NotNull Object key) {
        alignColumn(column, key);
    }

    public void setMargins(int column, @NotNull Object key) {
        alignColumn(column, key);
    }

    @NotNull
    private static Set<GridBuilder> members(@NotNull Object key, int column) {
        // Synchronised because the registry is static and shared by all builders. The outer map
        // holds its keys weakly and each member set holds its builders weakly, so an otherwise
        // unreferenced key or builder can drop out without reset.
        synchronized (COLUMN_GROUPS) {
            return COLUMN_GROUPS.computeIfAbsent(key, k -> new HashMap<>())
                    .computeIfAbsent(column, c -> Collections.newSetFromMap(new WeakHashMap<>()));
        }
    }

    // ---- internals ---------------------------------------------------------------------------

    private int addColumn(@NotNull Kind kind, int size) {
        columns.add(new Track(kind, size));
        return columns.size() - 1;
    }

    private int addRow(@NotNull Kind kind, int size) {
        rows.add(new Track(kind, size));
        currentRow = rows.size() - 1;
        // Every new row becomes current. A gap row is closed at once so current-row calls move
        // past it, while rows of other kinds stay open.
        rowOpen = kind != Kind.GAP;
        return currentRow;
    }

    private int startRow(@NotNull Kind kind) {
        // Reuse applies only to an open, non-gap row without any cell. A FILL request turns such a
        // row into a FILL track, while a PREFERRED request leaves an empty FILL row as FILL.
        if (rowOpen && currentRow >= 0 && rows.get(currentRow).kind != Kind.GAP && !hasCellInRow(currentRow)) {
            if (kind == Kind.FILL) {
                rows.set(currentRow, new Track(Kind.FILL, 0));
            }
            return currentRow;
        }
        return addRow(kind, 0);
    }

    private boolean declaringColumns() {
        // True only after at least one column is declared and before the first row or placement;
        // in that phase addGap and addSmallGap declare gap columns.
        return rows.isEmpty() && cells.isEmpty() && !columns.isEmpty();
    }

    private boolean hasCellInRow(int row) {
        for (Cell cell : cells.values()) {
            // A cell counts for every row it spans: a cell at row 2 with span 3 occupies rows 2, 3
            // and 4.
            if (cell.row <= row && row < cell.row + cell.rowSpan) {
                return true;
            }
        }
        return false;
    }

    private boolean placeLabelOf(@NotNull Control control, int row, int column) {
        final Label previous = labelOf(control);
        if (previous == null) {
            return false;
        }
        // The label fills its cell horizontally and may shrink both ways, but it does not grow
        // vertically.
        put(previous, row, column, 1, 1, true, true, true, false, false);
        // a filling column declared last for the editor: the label, gap and field columns
        if (column == columns.size() - 1 && columns.get(column).kind == Kind.FILL) {
            columns.set(column, new Track(Kind.PREFERRED, 0));
            addGapColumn();
            addFillColumn();
        }
        return true;
    }

    /**
     * The label made just before the control and placed by nobody, else null; a label or button
     * shows its own text.
     */
    @Nullable
    private Label labelOf(@NotNull Control control) {
        // Labels and buttons are excluded, and so is a control whose parent is another composite,
        // since its label would not be among this composite's children.
        if (control instanceof Label || control instanceof Button || control.getParent() != composite) {
            return null;
        }
        final Control[] children = composite.getChildren();
        // Starts at 1 because the first child has no predecessor. Only the direct predecessor is
        // considered, and only if it is a Label that is not a separator and not yet placed.
        for (int i = 1; i < children.length; i++) {
            if (children[i] == control) {
                final Control previous = children[i - 1];
                return previous instanceof Label && (previous.getStyle() & SWT.SEPARATOR) == 0 && !cells.containsKey(previous) ? (Label) previous : null;
            }
        }
        return null;
    }

    private boolean nestsWithLabel(@NotNull Control control, int column) {
        // add wraps a control with its label in a nested grid only when it is a combo in a FILL
        // column that is not the last declared one and has an unplaced label just before it.
        return control instanceof Combo && column < columns.size() - 1 && columns.get(column).kind == Kind.FILL && labelOf(control) != null;
    }

    private int comboLabelShift(@NotNull Control control, int row, int column) {
        // placeLabelOf already places the label when it returns true, so this call has that side
        // effect besides giving the shift of 2.
        return control instanceof Combo && placeLabelOf(control, row, column) ? 2 : 0;
    }

    @NotNull
    private Label createLabel(@NotNull String text) {
        final Label label = new Label(composite, SWT.NONE);
        label.setText(text);
        return label;
    }

    private void put(@NotNull Control control, int row, int column, int rowSpan, int columnSpan, boolean shrinkX, boolean growX, boolean shrinkY, boolean growY, boolean defaultGrowY) {
        cells.put(control, new Cell(control, row, column, rowSpan, columnSpan, shrinkX, growX, shrinkY, growY, defaultGrowY));
        // A placement below the current row pads rows with PREFERRED tracks up to it and makes it
        // the open current row; placing at or above the current row leaves the cursor alone.
        if (row > currentRow) {
            while (rows.size() <= row) {
                rows.add(new Track(Kind.PREFERRED, 0));
            }
            currentRow = row;
            rowOpen = true;
        }
    }

    /**
     * Scrollable views and plain composites fill their cell vertically by default.
     */
    private static boolean isLarge(@NotNull Control control) {
        // Exactly Composite counts as large, not a subclass such as Group, and so does any Canvas.
        // Other scrollables count only with a scroll-bar style, such as a Text made with
        // SWT.V_SCROLL.
        if (control.getClass() == Composite.class || control instanceof Canvas) {
            return true;
        }
        return control instanceof Scrollable && (control.getStyle() & (SWT.V_SCROLL | SWT.H_SCROLL)) != 0;
    }

    @NotNull
    private static Point preferredSize(@NotNull Control control, int widthHint) {
        int hint = widthHint;
        final Object data = control.getLayoutData();
        // With no hint given, a widthHint from the control's GridData is used, so a width set
        // there also governs this layout.
        if (hint == SWT.DEFAULT && data instanceof GridData && ((GridData) data).widthHint != SWT.DEFAULT) {
            hint = ((GridData) data).widthHint;
        }
        // Passing false for changed lets the control answer from its cached size.
        final Point size = control.computeSize(hint, SWT.DEFAULT, false);
        // no smaller than the minimum size of its grid data (Layouts.setMinimumSize)
        if (data instanceof GridData) {
            size.x = Math.max(size.x, ((GridData) data).minimumWidth);
            size.y = Math.max(size.y, ((GridData) data).minimumHeight);
        }
        return size;
    }

    @NotNull
    private List<Cell> visibleCells() {
        final List<Cell> result = new ArrayList<>();
        for (Cell cell : cells.values()) {
            // The disposed check comes first because SWT widget methods throw on a disposed
            // widget. Controls moved to another parent, or hidden, take no space.
            if (!cell.control.isDisposed() && cell.control.getParent() == composite && cell.control.getVisible()) {
                result.add(cell);
            }
        }
        return result;
    }

    /**
     * The track sizes of one axis for the given available size (SWT.DEFAULT: preferred sizes).
     */
    @NotNull
    private int[] sizes(boolean horizontal, @NotNull List<Cell> cells, int available, @Nullable int[] columnWidths) {
        final List<Track> declared = horizontal ? columns : rows;
        // The track count covers the declared tracks and any track reached by a visible cell, so
        // undeclared tracks are sized as PREFERRED.
        int count = declared.size();
        for (Cell cell : cells) {
            count = Math.max(count, horizontal ? cell.column + cell.columnSpan : cell.row + cell.rowSpan);
        }
        final Kind[] kinds = new Kind[count];
        final int[] sizes = new int[count];
        final boolean[] used = new boolean[count];
        boolean anyFill = false;
        for (int i = 0; i < count; i++) {
            final Track track = i < declared.size() ? declared.get(i) : null;
            kinds[i] = track != null ? track.kind : Kind.PREFERRED;
            // FIXED and GAP tracks start at their declared size, other tracks at zero.
            sizes[i] = track != null && (track.kind == Kind.FIXED || track.kind == Kind.GAP) ? track.size : 0;
            anyFill |= kinds[i] == Kind.FILL;
        }
        final int spacing = horizontal ? horizontalSpacing : verticalSpacing;

        // single-track cells first, then the spanning ones add what they miss
        final List<Cell> spanning = new ArrayList<>();
        for (Cell cell : cells) {
            final int start = horizontal ? cell.column : cell.row;
            final int span = horizontal ? cell.columnSpan : cell.rowSpan;
            for (int i = start; i < start + span; i++) {
                // used marks the tracks some visible cell covers; content tracks left unused
                // collapse to zero at the end.
                used[i] = true;
            }
            if (span > 1) {
                spanning.add(cell);
                continue;
            }
            // A FIXED track ignores its content, while a GAP track grows to fit it, so a gap's
            // size acts as a minimum.
            if (kinds[start] != Kind.FIXED) {
                sizes[start] = Math.max(sizes[start], cellSize(cell, horizontal, columnWidths));
            }
        }
        if (horizontal) {
            // A grouped column takes the widest natural width of the same column among the group's
            // other live builders. It counts as used, so that width is kept even when this builder
            // has nothing in the column.
            for (Map.Entry<Integer, Object> entry : groupedColumns.entrySet()) {
                final int column = entry.getKey();
                if (column < count && kinds[column] != Kind.FIXED) {
                    for (GridBuilder member : members(entry.getValue(), column)) {
                        if (member != this && !member.composite.isDisposed()) {
                            sizes[column] = Math.max(sizes[column], member.naturalColumnWidth(column));
                        }
                    }
                    used[column] = true;
                }
            }
        }
        // Spanning cells see the single-track sizes and any growth from the spanning cells before
        // them, and add only their shortfall.
        for (Cell cell : spanning) {
            final int start = horizontal ? cell.column : cell.row;
            final int span = horizontal ? cell.columnSpan : cell.rowSpan;
            final int needed = cellSize(cell, horizontal, columnWidths);
            int have = 0;
            int target = -1;
            for (int i = start; i < start + span; i++) {
                // Spacing is counted only between two neighbouring content tracks; for example,
                // [80, gap 8, 150] has 238 with no spacing added.
                have += sizes[i] + (i > start && kinds[i] != Kind.GAP && kinds[i] != Kind.FIXED && kinds[i - 1] != Kind.GAP && kinds[i - 1] != Kind.FIXED ? spacing : 0);
                // target ends on the last FILL track of the span, else the last content track,
                // else the first track; for [label, gap, fill] it picks the fill column.
                if (kinds[i] == Kind.FILL || target < 0 || kinds[target] != Kind.FILL && kinds[i] != Kind.GAP && kinds[i] != Kind.FIXED) {
                    target = i;
                }
            }
            if (needed > have) {
                // A cell needing 300 over 238 adds 62 to the target track.
                sizes[target] += needed - have;
            }
        }

        // which tracks take the excess
        final boolean[] grows = new boolean[count];
        // When any FILL track exists, FILL tracks take all the excess. Otherwise columns fall back
        // to the last used PREFERRED column, and rows to the last row of each large cell.
        if (anyFill) {
            for (int i = 0; i < count; i++) {
                grows[i] = kinds[i] == Kind.FILL;
            }
        }
        else if (horizontal) {
            for (int i = count - 1; i >= 0; i--) {
                if (used[i] && kinds[i] == Kind.PREFERRED) {
                    grows[i] = true;
                    break;
                }
            }
        }
        else {
            for (Cell cell : cells) {
                // A short-form placement grows its last row if its control is large; an explicit
                // placement does so only when growY is set, it spans one row and the control is
                // large.
                if (cell.defaultGrowY ? isLarge(cell.control) : cell.growY && cell.rowSpan == 1 && isLarge(cell.control)) {
                    grows[cell.row + cell.rowSpan - 1] = true;
                }
            }
        }

        // The minimum is applied first; when an available width is given, it is shared out
        // afterwards and can shrink the columns again.
        if (horizontal && minimumWidth > 0) {
            final int total = total(sizes, kinds, used, spacing);
            if (total < minimumWidth) {
                distribute(sizes, grows, minimumWidth - total, count);
            }
        }
        if (available != SWT.DEFAULT) {
            final int total = total(sizes, kinds, used, spacing);
            // A negative excess shrinks the growing tracks, each clamped at zero in distribute.
            distribute(sizes, grows, available - total, count);
        }
        for (int i = 0; i < count; i++) {
            // Content tracks that no visible cell covers end at zero, after any share of the
            // excess they took; gap and fixed tracks keep their size even when empty.
            if (!used[i] && kinds[i] != Kind.GAP && kinds[i] != Kind.FIXED) {
                sizes[i] = 0;
            }
        }
        return sizes;
    }

    private static void distribute(@NotNull int[] sizes, @NotNull boolean[] grows, int excess, int count) {
        int growing = 0;
        for (int i = 0; i < count; i++) {
            if (grows[i]) {
                growing++;
            }
        }
        // Without any growing track the excess is dropped, so the tracks stay at their preferred
        // sizes.
        if (growing == 0 || excess == 0) {
            return;
        }
        int rest = excess;
        for (int i = 0; i < count; i++) {
            if (grows[i]) {
                // Each growing track takes the rest divided by the tracks still left, so
                // remainders fall to the later ones: 10 over three tracks gives 3, 3 and 4, and
                // -10 gives -3, -3 and -4.
                final int share = rest / growing;
                // Shrinking stops at zero, so the tracks may then total more than asked.
                sizes[i] = Math.max(0, sizes[i] + share);
                rest -= share;
                growing--;
            }
        }
    }

    /**
     * The sum of the visible tracks with the spacing between neighbouring content tracks; a gap
     * track takes the place of the spacing.
     */
    private static int total(@NotNull int[] sizes, @NotNull Kind[] kinds, @NotNull boolean[] used, int spacing) {
        int total = 0;
        boolean previousContent = false;
        for (int i = 0; i < sizes.length; i++) {
            // Gap and fixed tracks always count and break the run of content tracks; unused
            // content tracks add nothing and do not break it. With spacing 8, [80, gap 8, 200]
            // totals 288, and so does [80, 200].
            if (kinds[i] == Kind.GAP || kinds[i] == Kind.FIXED) {
                total += sizes[i];
                previousContent = false;
            }
            else if (used[i]) {
                total += sizes[i] + (previousContent ? spacing : 0);
                previousContent = true;
            }
        }
        return total;
    }

    /**
     * The track offsets, with the same spacing rule as total.
     */
    @NotNull
    private int[] offsets(@NotNull int[] sizes, boolean horizontal, @NotNull List<Cell> cells, int start) {
        final List<Track> declared = horizontal ? columns : rows;
        final boolean[] used = new boolean[sizes.length];
        for (Cell cell : cells) {
            final int first = horizontal ? cell.column : cell.row;
            final int span = horizontal ? cell.columnSpan : cell.rowSpan;
            for (int i = first; i < first + span; i++) {
                used[i] = true;
            }
        }
        final int spacing = horizontal ? horizontalSpacing : verticalSpacing;
        // Holds one offset per track plus the end position at the last index, which callers use as
        // the content extent.
        final int[] offsets = new int[sizes.length + 1];
        int position = start;
        boolean previousContent = false;
        for (int i = 0; i < sizes.length; i++) {
            final Kind kind = i < declared.size() ? declared.get(i).kind : Kind.PREFERRED;
            final boolean gap = kind == Kind.GAP || kind == Kind.FIXED;
            // Spacing goes before a used content track that follows another content track; a gap
            // or fixed track sits directly against its neighbours.
            if (!gap && used[i] && previousContent) {
                position += spacing;
            }
            // A track nobody uses gets the current position and its size, which sizes has set to
            // zero, so it takes no room.
            offsets[i] = position;
            position += sizes[i];
            if (gap) {
                previousContent = false;
            }
            else if (used[i]) {
                previousContent = true;
            }
        }
        offsets[sizes.length] = position;
        return offsets;
    }

    private int cellSize(@NotNull Cell cell, boolean horizontal, @Nullable int[] columnWidths) {
        if (horizontal) {
            return preferredSize(cell.control, SWT.DEFAULT).x;
        }
        int widthHint = SWT.DEFAULT;
        // Only wrapping controls get a width hint: the width of their spanned columns with spacing
        // between each, so their height reflects line breaks at that width.
        if (columnWidths != null && (cell.control.getStyle() & SWT.WRAP) != 0) {
            widthHint = spanSize(columnWidths, cell.column, cell.columnSpan, horizontalSpacing);
        }
        return preferredSize(cell.control, widthHint).y;
    }

    private static int spanSize(@NotNull int[] sizes, int start, int span, int spacing) {
        int size = 0;
        // A span that runs past the array end is cut off at the last track.
        for (int i = start; i < start + span && i < sizes.length; i++) {
            size += sizes[i] + (i > start ? spacing : 0);
        }
        return size;
    }

    private int naturalColumnWidth(int column) {
        int width = 0;
        for (Cell cell : visibleCells()) {
            // Only this builder's own visible single-column cells count, so group members do not
            // feed each other's group widths back.
            if (cell.column == column && cell.columnSpan == 1) {
                width = Math.max(width, preferredSize(cell.control, SWT.DEFAULT).x);
            }
        }
        return width;
    }

    @NotNull
    private Point computeSize(int wHint, int hHint) {
        final List<Cell> visible = visibleCells();
        // A width hint is reduced by both margins and clamped at zero; without a hint the columns
        // take their preferred widths.
        final int[] widths = sizes(true, visible, wHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, wHint - 2 * marginWidth), null);
        // Heights are always preferred, measured at the columns' widths so wrapping text gets its
        // real height.
        final int[] heights = sizes(false, visible, SWT.DEFAULT, widths);
        final int width = offsets(widths, true, visible, 0)[widths.length] + 2 * marginWidth;
        final int height = offsets(heights, false, visible, 0)[heights.length] + 2 * marginHeight;
        // A given hint is returned as it is; otherwise the computed size is returned.
        return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
    }

    private void layout() {
        // The client area excludes the composite's trim, and its origin plus the margins is where
        // the offsets start.
        final Rectangle area = composite.getClientArea();
        final List<Cell> visible = visibleCells();
        final int[] widths = sizes(true, visible, Math.max(0, area.width - 2 * marginWidth), null);
        final int[] heights = sizes(false, visible, Math.max(0, area.height - 2 * marginHeight), widths);
        final int[] x = offsets(widths, true, visible, area.x + marginWidth);
        final int[] y = offsets(heights, false, visible, area.y + marginHeight);
        for (Cell cell : visible) {
            final int cellX = x[cell.column];
            final int cellY = y[cell.row];
            // A cell runs from its first track's offset to the end of its last spanned track, so
            // inner spacing and gap tracks belong to it; columns at 0 (80 wide) and at 88 (200
            // wide) give a two-column cell 288 wide.
            final int cellWidth = x[cell.column + cell.columnSpan - 1] + widths[cell.column + cell.columnSpan - 1] - cellX;
            final int cellHeight = y[cell.row + cell.rowSpan - 1] + heights[cell.row + cell.rowSpan - 1] - cellY;
            // Wrapping controls are measured at their cell width, other controls at their natural
            // size.
            final Point preferred = preferredSize(cell.control, (cell.control.getStyle() & SWT.WRAP) != 0 ? cellWidth : SWT.DEFAULT);
            final boolean growY = cell.defaultGrowY ? isLarge(cell.control) : cell.growY;
            // Layouts.place receives the preferred size, the cell bounds and the four growth and
            // shrink flags.
            Layouts.place(cell.control, preferred.x, preferred.y, cellX, cellY, cellWidth, cellHeight, cell.shrinkX, cell.shrinkY, cell.growX, growY);
        }
    }

    /**
     * An inner, non-static class, so each instance belongs to the builder that made it; this is
     * how of finds the builder of a composite, and how nest gives a nested grid its own instance.
     */
    private final class GridLayoutImpl extends Layout {

        @NotNull
        GridBuilder builder() {
            return GridBuilder.this;
        }

        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
            return GridBuilder.this.computeSize(wHint, hHint);
        }

        @Override
        protected void layout(Composite composite, boolean flushCache) {
            GridBuilder.this.layout();
        }
    }
}
