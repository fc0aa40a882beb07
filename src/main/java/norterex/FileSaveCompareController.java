/*
 * Controls saving both sides of a file comparison and reports through a BooleanCallback whether
 * the save action is enabled. ChangeTrackers on the left and right streams re-run that report
 * whenever either side changes. A save builds a SaveTask whose SaveCompleteAction calls saveFiles
 * with the chosen targets. saveFiles writes the left target first, and its success continuation
 * re-enters saveFiles with only the right target. When both targets are null, the final callback
 * runs.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileSaveCompareController extends ActionBase {
	final SaveTarget leftFile;
	final SaveTarget rightFile;
	private final BooleanCallback callback;
	private final FileViewBase context;
	private final DialogParent errorReporter;
	private final ChangeTracker leftChanges;
	private final ChangeTracker rightChanges;
	private com.miratra.common.io.FileFormat leftStream;
	private com.miratra.common.io.FileFormat rightStream;
	private boolean saving;

	public FileSaveCompareController(@Nullable SaveTarget leftFile, @Nullable SaveTarget rightFile, @NotNull BooleanCallback callback, @NotNull FileViewBase context, @NotNull DialogParent errorReporter) {
		this.leftFile = leftFile;
		this.rightFile = rightFile;
		this.callback = callback;
		this.context = context;
		this.errorReporter = errorReporter;
		// One listener is shared by both trackers, and the initial notifyCallback publishes the
		// state before any change happens.
		SettingsChangeListener listener = this::notifyCallback;
		leftChanges = ChangeTracker.track(context.getLeftStream(), listener);
		rightChanges = ChangeTracker.track(context.getRightStream(), listener);
		notifyCallback();
	}

	@Override
	protected void runAction() {
		startSave(false, NoOp.INSTANCE);
	}

	@Override
	protected void refresh() {
		notifyCallback();
	}

	/**
	 * Enabled only when some side changed, at least one target exists, and no save is in progress.
	 */
	@Override
	protected boolean canRun() {
		return super.canRun() && hasChanges() && (leftFile != null || rightFile != null) && !saving;
	}

	public void setStreams(@Nullable com.miratra.common.io.FileFormat leftStream, @Nullable com.miratra.common.io.FileFormat rightStream) {
		this.leftStream = leftStream;
		this.rightStream = rightStream;
	}

	public boolean hasChanges() {
		return leftChanges.isChanged() || rightChanges.isChanged();
	}

	public boolean isSaving() {
		return saving;
	}

	public void saveAndRun(Runnable runnable) {
		startSave(true, runnable);
	}

	private void setSaving(boolean saving) {
		this.saving = saving;
		notifyCallback();
	}

	/**
	 * Records which sides are dirty at this moment; the assertion requires at least one.
	 * runAfterSave is handed to SaveTask, and the target choice is made later in
	 * SaveCompleteAction.
	 */
	private void startSave(boolean runAfterSave, Runnable actionEndCallback) {
		boolean leftChanged = leftChanges.isChanged();
		boolean rightChanged = rightChanges.isChanged();
		Assertions.check(leftChanged || rightChanged);
		SaveTask saveTask = new SaveTask(leftChanged, rightChanged, runAfterSave, errorReporter);
		saveTask.setTask(new SaveCompleteAction(this, saveTask, actionEndCallback));
	}

	/**
	 * Pass null for a side to skip it. Only one target is handled per call: the left when present,
	 * otherwise the right. The right one is then reached through saveFile's next parameter.
	 */
	final void saveFiles(@Nullable SaveTarget leftTarget, @Nullable SaveTarget rightTarget, Runnable actionEndCallback) {
		setSaving(true);

		try {
			if(leftTarget != null) {
				// The success handler stores the written format as the new stream format and then
				// writes the document.
				StreamSaver.saveWithProgress(leftStream, leftTarget.getFile(), null, "left", errorReporter, (format) -> {
					leftStream = new com.miratra.common.io.WrittenFileFormat(format);
					saveFile(leftTarget, context.getLeftDocument(), format, leftChanges, rightTarget, actionEndCallback);
				}, NoOp.INSTANCE);
				return;
			}
			if(rightTarget != null) {
				StreamSaver.saveWithProgress(rightStream, rightTarget.getFile(), null, "right", errorReporter, (format) -> {
					rightStream = new com.miratra.common.io.WrittenFileFormat(format);
					saveFile(rightTarget, context.getRightDocument(), format, rightChanges, null, actionEndCallback);
				}, NoOp.INSTANCE);
				return;
			}
		} finally {
			// Saving is cleared whenever this call returns, including after either early return.
			setSaving(false);
		}

		// nothing left to save
		actionEndCallback.run();
	}

	/**
	 * When an IOException occurs, an error dialog is shown and the chain stops there: the tracker
	 * stays dirty, next is not saved, and actionEndCallback is not run.
	 */
	private void saveFile(SaveTarget target, LineSource lines, @NotNull com.miratra.common.io.FileWriteFormat format, ChangeTracker tracker, @Nullable SaveTarget next, Runnable actionEndCallback) {
		try {
			target.write(lines.getLines(), format);
		} catch (IOException e) {
			Dialogs.showError("scFileCompareSaveFilesFailed", SaveErrors.title(), SaveErrors.message(e), null, false, errorReporter);
			return;
		}

		tracker.markSaved();
		saveFiles(null, next, actionEndCallback);
	}

	private void notifyCallback() {
		callback.onResult(isEnabled());
	}
}
