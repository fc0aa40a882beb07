/*
 * A commit-log view that shows refs as a tree. The public constructor wraps the color settings in
 * an HgColorTheme; the private one hands a lane color scheme to the base and makes a
 * RefTreeProvider follow model changes. createSelectionModel builds the renderer, loads the
 * provider's refs into a list model, then creates the tree control and the ViewUpdater.
 * computeRows picks refs and drops those whose name repeats.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class GraphCommitLogView extends AbstractCommitLogView {
	private final RefTreeProvider provider;
	private final HgColorTheme colors;
	/**
	 * Assigned only in createSelectionModel, so it is null before that runs and setColorScheme
	 * must not be called earlier.
	 */
	private ViewUpdater updater;

	public GraphCommitLogView(boolean single, @NotNull LastChangedProvider provider, @NotNull Preferences settings, @NotNull ColorSettings colors) {
		this(single, provider, settings, new HgColorTheme(colors), colors);
	}

	private GraphCommitLogView(boolean single, @NotNull LastChangedProvider provider, @NotNull Preferences settings, @NotNull HgColorTheme colors, @NotNull ColorSettings common) {
		super(single, settings, new LaneColorScheme(colors, common));
		this.colors = colors;
		this.provider = new RefTreeProvider(provider, settings);
		attachProvider(this.provider);
	}

	/** The provider's rows follow the model the view shows. */
	private void attachProvider(@NotNull RefTreeProvider provider) {
		addModelListener(changed -> provider.update(getCurrentCommit()));
	}

	@Override
	protected SelectionModel createSelectionModel(RefPairsProvider host, Composite parent, Revealable revealer, SourceFactory actions) {
		// no node lookup for this view
		NodeLookup search = node -> null;
		NodeWriter writer = new NodeTextWriter(this);
		ColumnMeasurer measurer = new ColumnMeasurer(writer);
		RefGraphSorter sorter = new RefGraphSorter(new LaneColorScheme(this.colors, new ColorSettings(parent.getDisplay())));
		TableRowRenderer model = new GraphTreeView(this, host, search, colors, measurer, sorter, writer);
		// Refs are loaded through the renderer just built, and the list model and tree control
		// below are made from that loaded list.
		List model2 = provider.loadRefs(model, true);

		NodeListModel model3 = new NodeListModel(model2, model);
		SelectionModel control = new TreeControl(parent, model3);
		model.bindTo(control.getRowSource());
		provider.attach(control, model3);
		provider.init();

		TreeSupport.installMatcher(control, new NodeFileMatcher());
		
		updater = ViewUpdater.create(control, new CellFormatter(), measurer, actions, new RowSelectionHandler(this, control));
		return control;
	}

	public void setColorScheme(ColorScheme scheme) {
		updater.setColorScheme(scheme);
	}

	@Override
	protected List computeRows(@NotNull GraphRowNode root, @NotNull RootRefMatcher matcher, @NotNull GraphModel filter, boolean all) {
		return collectRoots((GraphRef) root, matcher, (CommitList) filter, all);
	}

	@NotNull
	@SuppressWarnings("unchecked")
	protected List collectRoots(@NotNull GraphRef view, @NotNull RootRefMatcher matcher, @NotNull CommitList roots, boolean all) {
		List<RefEntry> refs;
		// With all set, every collected ref is kept; otherwise only refs the matcher reports as
		// root refs for the given commit list are kept, and that list must not be null.
		if (all) {
			refs = view.getCollectedRefs();
		} else {
			refs = new ArrayList<RefEntry>();
			for (RefEntry ref : (List<RefEntry>) view.getCollectedRefs()) {
				if (matcher.isRootRef(ref, (CommitList) Assertions.notNull(roots))) {
					refs.add(ref);
				}
			}
		}
		return uniqueRefs(refs);
	}

	/**
	 * Keeps the first entry for each name and skips later ones, preserving order; names a, b, a
	 * give two items, a then b.
	 */
	private List uniqueRefs(@NotNull List<RefEntry> refs) {
		List result = new ArrayList();
		Set<String> dupeFilter = new HashSet<String>();
		for (RefEntry ref : refs) {
			String title = ref.getName();
			if (!dupeFilter.add(title)) {
				continue;
			}
			result.add(new RefListItem(ref, title, false));
		}
		return result;
	}
}
