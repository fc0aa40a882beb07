/*
 * IndexSaveTarget bound to an IndexEditor. It builds the serializer for the index document, writes
 * the separate temp document to the working tree file, and updates the editor's views and state
 * after a save. The two refresh flags and the success callback are fixed at construction and used
 * only in onSaveFinished.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.jetbrains.annotations.NotNull;

class IndexEditorSaver implements IndexSaveTarget {

    final TextDocument index;

    final com.miratra.common.io.TextFormat format;

    final TextDocument tempIndex;

    final boolean refreshIndex;

    final boolean refreshWorkingTree;

    final Runnable onSuccess;

    final IndexEditor context;

    IndexEditorSaver(final IndexEditor indexEditor, final TextDocument index, final com.miratra.common.io.TextFormat format, final TextDocument tempIndex, final boolean refreshIndex, final boolean refreshWorkingTree, final Runnable onSuccess) {
        this.context = indexEditor;
        this.index = index;
        this.format = format;
        this.tempIndex = tempIndex;
        this.refreshIndex = refreshIndex;
        this.refreshWorkingTree = refreshWorkingTree;
        this.onSuccess = onSuccess;
    }

    @Override
    @NotNull
    public IndexSerializer createState() {
        // The index document is serialized with the editor's indexEncoding, while saveToFile
        // writes tempIndex with fileEncoding; both use the same format.
        return new IndexSerializer(index, context.indexEncoding, format);
    }

    @Override
    public void refreshStatus() {
        // Returns early if the control is disposed, so the status view is not refreshed after the
        // editor has closed.
        if (context.control.isDisposed()) {
            return;
        }
        context.statusView.refresh();
    }

    @Override
    public void saveToFile(@NotNull final Path path) throws IOException {
        DocumentFiles.save(path, tempIndex, context.fileEncoding, format);
        try {
            // Sets the modification time 2000 ms ahead of the current time. A failure here is
            // ignored because the content has already been written.
            Files.setLastModifiedTime(path, FileTime.fromMillis(System.currentTimeMillis() + 2000L));
        } catch (IOException e) {
            // simply ignore
        }
        // The file view refresh is queued through asyncExec against the editor control, not run on
        // the calling thread.
        ResourceManager.asyncExec(() -> context.fileView.refresh(), context.control);
    }

    @Override
    public void onSaveFinished(final boolean failed, final String summary, final String details) {
        // Fields are copied into locals that the lambda captures.
        final boolean refreshIndex = this.refreshIndex;
        final boolean refreshWorkingTree = this.refreshWorkingTree;
        final Runnable onSuccess = this.onSuccess;

        // Runs through syncExec. The index and working tree flags are set even when the save
        // failed. Saving is switched off before either the success callback or the error dialog
        // runs.
        ResourceManager.syncExec(() -> {
            if (refreshIndex) {
                context.control.setIndexChanged(true);
            }

            if (refreshWorkingTree) {
                context.control.setWorkingTreeChanged(true);
            }

            context.setSaving(false);

            if (!failed) {
                onSuccess.run();
            } else {
                Dialogs.showError("sgIndexEditorSaveFailed", IndexEditorTexts.saveFailedTitle(), summary, details, false, context.dialogParent);
            }
        }, context.control);
    }
}
