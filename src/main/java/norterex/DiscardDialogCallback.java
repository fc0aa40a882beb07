package norterex;

/**
 * Runs when the discard dialog is confirmed and discards the files selected in it.
 */
class DiscardDialogCallback extends Task {
    final DiscardHandler owner;
    final DiscardDialog dialog;

    DiscardDialogCallback(DiscardHandler owner, DiscardDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    protected void run() {
        owner.submitTask(new DiscardTask(dialog.getSelectedResult().getPaths()));
    }
}
