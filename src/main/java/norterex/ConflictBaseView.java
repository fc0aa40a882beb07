/*
 * Action that shows a conflict's base changes in its own read-only solver panel, opened lazily on
 * first activation. Later activations bring a live panel to front and replace a disposed one.
 */
package norterex;

import com.miratra.q.io.FileHandle;

class ConflictBaseView extends ActionBase {
    private final String title;
    private final String leftLabel;
    private final String rightLabel;
    private final ConflictSource conflictData;
    private final PanelOptions fileInfo;
    /**
     * Null until first activation; may hold a disposed panel.
     */
    private ConflictSolverPanel solver;
    final AbstractFileCompare owner;

    protected ConflictBaseView(final AbstractFileCompare owner, final String title, final String leftLabel, final String rightLabel, final ConflictSource conflictData, final PanelOptions fileInfo) {
        super("Base Changes");
        this.owner = owner;
        this.title = title;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.conflictData = conflictData;
        this.fileInfo = fileInfo;
    }

    @Override
    protected void activate() {
        if (this.solver == null || this.solver.isDisposed()) {
            this.solver = new ConflictSolverPanel(this.owner.appContext, this.title, true, (ActionBase) null, this.fileInfo, this.owner.listenerRegistry, this.owner.uiContext.getConfigManager().getUiContext());
            this.solver.open();
            // No editable side and no file handle are given, matching the read-only flag. The common
            // base is the result shown between the two sides.
            this.solver.setInput(this.conflictData, this.leftLabel, "Common Base", this.rightLabel, (CompareSideImpl) null, (FileHandle) null);
        } else {
            this.solver.bringToFront();
        }

    }

    /**
     * Called from ConflictSolverListener.refresh; does nothing before first activation or after
     * the panel is disposed.
     */
    protected void refresh() {
        if (this.solver != null && !this.solver.isDisposed()) {
            this.solver.reloadContents();
        }

    }
}
