/*
 * Answers the hang dialog. Any option first clears the detector's dialog reference and then goes
 * to the base Task. perform logs the watched command and then kills its process.
 */
package norterex;

class HangDialogListener extends Task {
    final ShowHangDialogTask owner;

    HangDialogListener(ShowHangDialogTask outer) {
        this.owner = outer;
    }

    @Override
    public void handleOption(int option) {
        owner.watchTask.detector.dialog = null;
        super.handleOption(option);
    }

    @Override
    protected void perform() {
        HangingProcessDetector.LOG.info("killing process " + owner.watchTask.command);
        owner.watchTask.process.killProcess();
    }
}
