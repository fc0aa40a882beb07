/*
 * Blame window that supplies its base class with the concrete view and with per-selection tasks,
 * and records its opening with the index service. A selection yields a change-view task and a
 * re-blame task, and each is built only when the selection holds a revision.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameWindow extends AbstractBlameWindow {
	final RepoServices context;

	public BlameWindow(@NotNull DataSource source, BlameModel model, String title, @NotNull RepoServices context, @NotNull String textEncoding) {
		super(source, model, title, context, textEncoding, true);
		this.context = context;
		// context is assigned before init runs; the overridden create methods below read
		// this.context.
		this.init();
		context.getIndexService().recordInvocation("window.blame");
	}

	@Override
	protected BlameViewBase createBlameView(@NotNull LineTable lineTable, @NotNull BlameFileAction treeTable, @NotNull ViewConfiguration configuration, @Nullable RefHandler refHandler, @NotNull LogOptions logOptions, @NotNull LineDetails lineDetails, @NotNull DetailsLauncher detailsLauncher, TaskQueue taskQueue, @NotNull BubbleManager bubbleManager, @NotNull DialogParent parent) {
		// The ref handler is declared nullable but must be present here, or the assertion fails.
		return new ViewSetup(this, this.context, lineTable, treeTable, configuration, Assertions.notNull(refHandler), logOptions, parent, lineDetails, detailsLauncher, taskQueue, new ClientProvider(this.context.getLogger(), false, parent));
	}

	@Override
	@Nullable
	protected ActionBase createLoadTask(@NotNull DataSource contextNode, @NotNull BlameSelection selectedNode, @NotNull BlameFileAction treeTable, @NotNull TaskQueue taskQueue) {
		// Prefers the second selected revision and falls back to the first; with neither, no task
		// is offered.
		BlameRevision node2 = (BlameRevision)selectedNode.getSecond();
		if (node2 == null) {
			node2 = (BlameRevision)selectedNode.getFirst();
		}

		if (node2 == null) {
			return null;
		} else {
			return new BlameLinesTask(this, BlameStrings.getShowChangesLabel(), treeTable, node2, contextNode, taskQueue);
		}
	}

	@Override
	protected ActionBase createRevisionTask(@NotNull DataSource contextNode, @NotNull BlameSelection selectedNode) {
		// Only the first selected revision is used here.
		BlameRevision node2 = (BlameRevision)selectedNode.getFirst();
		if (node2 == null) {
			return null;
		} else {
			return new BlameRevisionTask(this, BlameStrings.getOpenLogLabel(), node2, contextNode);
		}
	}
}
