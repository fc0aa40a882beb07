/*
 * Detail view for a blame display that forwards the view, history context, settings, action,
 * model, cache, dialog parent, filter and panel to the base class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BlameDetailView extends BlameDetailViewBase {

	public BlameDetailView(final @NotNull BlameView view, final @NotNull HistoryContext historyContext, final @NotNull BlameSettings blameSettings, final @NotNull BlameFileAction fileAction, final @NotNull BlameModel renderer, final @NotNull Configuration lineCache, final @NotNull DialogParent dialogParent, final @NotNull ViewFilter viewFilter, final @NotNull CommitDocumentPanel panel) {
		// The base constructor takes one more argument between the model and the cache, which is
		// passed as null here.
		super(view, historyContext, blameSettings, fileAction, renderer, null, lineCache, dialogParent, viewFilter, panel);
	}
}
