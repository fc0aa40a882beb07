/*
 * Blame display for one file that keeps its history context. It uses that context to build its
 * detail view and offers no actions for revisions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameView extends BlameViewBase {

	private final HistoryContext source;

	public BlameView(final @NotNull DataSource dataSource, final BlameStore store, final String title, final HistoryContext history, final @NotNull String cacheKey) {
		// The flag passed to the base class is fixed at false for this view.
		super(dataSource, store, title, history, cacheKey, false);
		this.source = history;
		// Called only after the field above is set; createDetailView reads that field.
		initialize();
	}

	@Override
	protected BlameDetailView createDetailView(final @NotNull BlameSettings blameSettings, final @NotNull BlameFileAction fileAction, final @NotNull BlameModel renderer, final @Nullable BlameListener listener, final @NotNull Configuration lineCache, final @NotNull ViewFilter viewFilter, final @NotNull CommitDocumentPanel panel, final TaskQueue taskQueue, final @NotNull ViewOptions viewOptions, final @NotNull DialogParent dialogParent) {
		// The passed listener, task queue and view options are ignored, and the filter comes from
		// the history context, not the argument.
		return new BlameDetailView(
				this,
				source,
				blameSettings,
				fileAction,
				renderer,
				lineCache,
				dialogParent,
				source.getViewFilter(),
				panel);
	}

	@Override
	@Nullable
	protected ActionBase createAction(final @NotNull DataSource dataSource, final @NotNull RevisionTarget target, final @NotNull BlameFileAction fileAction, final @NotNull TaskQueue taskQueue) {
		// No action is offered for a revision, nor a default action below.
		return null;
	}

	@Override
	@Nullable
	protected ActionBase createDefaultAction(final @NotNull DataSource dataSource, final @NotNull RevisionTarget target) {
		return null;
	}
}
