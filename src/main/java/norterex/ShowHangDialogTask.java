/*
 * Opens the hang dialog for a HangWatchTask's command, with the parent and title taken from its
 * detector, unless the detector already holds a dialog. The new dialog is stored on the detector,
 * where closeDialog and HangDialogListener later clear it.
 */
package norterex;

class ShowHangDialogTask implements Runnable {
    final HangWatchTask watchTask;

    ShowHangDialogTask(HangWatchTask outer) {
        this.watchTask = outer;
    }

    @Override
    public void run() {
        if (this.watchTask.detector.dialog != null) {
            HangingProcessDetector.LOG.info("dialog already exists");
            return;
        }

        this.watchTask.detector.dialog = new HangingProcessDialog(
                this.watchTask.command,
                this.watchTask.detector.processHandle,
                this.watchTask.detector.title
        );
        this.watchTask.detector.dialog.show(new HangDialogListener(this));
    }
}
