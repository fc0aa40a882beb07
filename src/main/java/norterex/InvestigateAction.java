/*
 * Action that moves between the blame perspectives and navigates to revisions. Its label and
 * enabled state follow model events. Performing it either returns to blameOrigin or opens the
 * current revision at the selected line.
 */
package norterex;

class InvestigateAction extends ActionBase {
    private final BlameModel model;

    protected InvestigateAction(BlameModel model) {
        this.model = model;
        // Starts disabled; the first model-data-changed event enables it once the model has a
        // current state.
        setEnabled(false);
        updateLabel();
        model.getNotifier().addListener(set -> {
            setEnabled(model.getCurrentState() != null);
            updateLabel();
        }, new String[]{"model-data-changed"});
        model.getNotifier().addListener(set -> updateLabel(), new String[]{"model-view-changed"});
    }

    @Override
    protected void performAction() {
        BlameState state = model.getCurrentState();
        if (state != null) {
            // When investigating, it only changes the perspective and does not navigate.
            if (isInvestigating()) {
                model.setPerspective(Perspective.blameOrigin);
            } else {
                model.setPerspective(model.isBlamePreferred() ? Perspective.blame : Perspective.blameOrigin);
                BlameRevision currentRev = state.getRevision();
                LineSelection selection = state.getSelection();
                Integer lineIdx = selection != null ? selection.getAnchor().getLineIndex() : null;
                // With no selection the line index is null, so the third argument becomes true.
                model.navigateTo(currentRev.getCommitId(), lineIdx, lineIdx == null);
            }
        }
    }

    private void updateLabel() {
        this.setText(isInvestigating() ? "Investigate" : "Go Deeper");
    }

    private boolean isInvestigating() {
        return model.getFocusedRevision() != null && model.getPerspective() == Perspective.blame && model.getDetailLevel() != DetailLevel.high;
    }
}
