/*
 * Task that runs the controller's saveFiles, passing each side's target only when the SaveTask
 * flags that side, and null otherwise.
 */
package norterex;

class SaveCompleteAction extends Task {
		final SaveTask saveTask;
		final Runnable onComplete;
		final FileSaveCompareController owner;

		SaveCompleteAction(FileSaveCompareController controller, SaveTask saveTask, Runnable runnable) {
			owner = controller;
			this.saveTask = saveTask;
			onComplete = runnable;
		}

		@Override
		protected void run() {
			owner.saveFiles(this.saveTask.isSaveLeft() ? owner.leftFile : null, this.saveTask.isSaveRight() ? owner.rightFile : null, onComplete);
		}
	}
