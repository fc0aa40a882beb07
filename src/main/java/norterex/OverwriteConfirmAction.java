/*
 * Runs after the user confirms an overwrite: it marks the dialog's overwrite as confirmed and then
 * closes it.
 */
package norterex;

class OverwriteConfirmAction extends Task {
   final CheckoutTargetDialog dialog;

   OverwriteConfirmAction(CheckoutTargetDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   protected void execute() {
      // The flag is set before the dialog closes, so anything reading isOverwriteConfirmed
      // afterwards sees true.
      this.dialog.overwriteConfirmed = true;
      this.dialog.finishOkPressed();
   }
}
