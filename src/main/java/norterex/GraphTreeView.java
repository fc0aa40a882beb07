/*
 * Renders graph ref rows in the tree: it measures each node's text while painting and builds
 * labels through the node writer, with colors from the scheme given to the base. Nodes whose
 * measured text is wider than the column are kept in overflowNodes. createCell empties that set,
 * paintNode fills it, and drawLabel writes the writer text first for nodes in it before the
 * default drawing. The overrides taking ViewNode, LabeledNode or GraphRow cast the node to
 * GraphRef and delegate, so every node given to this view must be a GraphRef.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphTreeView extends TreeViewBase {
	/**
	 * Holds only nodes painted since the last createCell call.
	 */
	private final Set<GraphRef> overflowNodes = new HashSet<GraphRef>();
	final ColumnMeasurer measurer;
	final RefGraphSorter sorter;
	final NodeWriter writer;
	final GraphCommitLogView owner;

	GraphTreeView(GraphCommitLogView owner, RefPairsProvider host, NodeLookup search, NodeColorScheme scheme, ColumnMeasurer measurer, RefGraphSorter sorter, NodeWriter writer) {
		super(host, search, scheme);
		this.owner = owner;
		this.measurer = measurer;
		this.sorter = sorter;
		this.writer = writer;
	}

	@Override
	@NotNull
	protected RowCell createCell(@NotNull NodeContext node, int cellHeight, boolean selected, GC gc, Display display, Event event) {
		overflowNodes.clear();
		return super.createCell(node, cellHeight, selected, gc, display, event);
	}

	protected void paintNode(GraphRef value, int startX, int itemHeight, int columnWidth, int startY, GC gc, Color lineColor, Color backgroundColor, Display display, PaintContext hb, PaintState hc, Event event) {
		gc.setForeground(lineColor);
		// remember nodes whose text does not fit into the column
		int textWidth = measurer.measure(value, startX, itemHeight, columnWidth, true, event);
		// For example, a column 120 wide with text measured at 150 puts the node in the set; text
		// measured at exactly 120 does not.
		if (textWidth > columnWidth) overflowNodes.add(value);
	}

	@Nullable
	protected List getPaths(GraphRef value, boolean small) {
		HgChangeset info = value.getInfo();
		RepoPath path = info != null ? info.getPath() : null;
		// A missing changeset, a missing path or the repository root all give null rather than an
		// empty list.
		if (path == null || path.isRoot()) return null;
		return Collections.singletonList(path);
	}

	@NotNull
	@Override
	public RefChangeListener getTheme() {
		// The sorter given at construction is also the theme that receives ref changes.
		return sorter;
	}

	public void appendLabel(GraphRef value, StringBuilder text) {
		// A node is both a view node and a graph row; the base appends the plain label for either.
		super.appendLabel((ViewNode) value, text);
		TextRenderer writer = new TextRenderer();
		// A fresh TextRenderer collects the writer's plain text, so it can be appended after the
		// base label.
		this.writer.write(value, false, writer);
		text.append(writer.getText());
	}

	protected void drawLabel(@NotNull GraphRef value, int cellWidth, @NotNull Renderer renderer, BooleanFlag forceGrow) {
		// Special nodes take their own drawing path and skip both the overflow text and the
		// default label.
		if (isSpecial(value, cellWidth)) {
			drawSpecial(value, cellWidth, renderer, forceGrow);
			return;
		}
		if (overflowNodes.contains(value)) {
			writer.write(value, false, renderer);
		}
		drawDefault(value, renderer);
	}

	@Override
	public void appendLabel(ViewNode node, StringBuilder text) {
		appendLabel((GraphRef) node, text);
	}

	@Override
	protected void drawLabel(@NotNull ViewNode node, int cellWidth, @NotNull Renderer renderer, BooleanFlag forceGrow) {
		drawLabel((GraphRef) node, cellWidth, renderer, forceGrow);
	}

	@Override
	@Nullable
	protected List getPaths(ViewNode node, boolean small) {
		return getPaths((GraphRef) node, small);
	}

	@Override
	protected void paintNode(ViewNode node, int startX, int itemHeight, int columnWidth, int startY, GC gc, Color lineColor, Color backgroundColor, Display display, PaintContext hb, PaintState hc, Event event) {
		paintNode((GraphRef) node, startX, itemHeight, columnWidth, startY, gc, lineColor, backgroundColor, display, hb, hc, event);
	}

	@Override
	protected void drawLabel(@NotNull LabeledNode node, int cellWidth, @NotNull Renderer renderer, BooleanFlag forceGrow) {
		drawLabel((GraphRef) node, cellWidth, renderer, forceGrow);
	}

	@Override
	public void appendLabel(GraphRow node, StringBuilder text) {
		appendLabel((GraphRef) node, text);
	}

	@Override
	protected void drawLabel(@NotNull GraphRow node, int cellWidth, @NotNull Renderer renderer, BooleanFlag forceGrow) {
		drawLabel((GraphRef) node, cellWidth, renderer, forceGrow);
	}
}
