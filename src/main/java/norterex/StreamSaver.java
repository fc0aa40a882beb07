package norterex;

import java.io.File;
import java.util.function.Consumer;

import com.miratra.common.io.FileFormat;
import com.miratra.common.io.FileWriteFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts saving one side of a file comparison in the format the file was read with. A side whose
 * format is not known, or a file that cannot be written, is reported and the save is cancelled.
 */
final class StreamSaver {
    private StreamSaver() {
    }

    static void saveWithProgress(@Nullable FileFormat format, @NotNull File file, @Nullable ProgressMonitor progress,
                                 @NotNull String side, @NotNull DialogParent parent, @NotNull Consumer<FileWriteFormat> save,
                                 @NotNull Runnable cancel) {
        final String problem;
        if (format == null) {
            problem = "The " + side + " file has not been read completely.";
        } else if (file.exists() && (!file.isFile() || !file.canWrite())) {
            problem = "The " + side + " file " + file + " can't be written.";
        } else {
            problem = null;
        }
        if (problem != null) {
            Dialogs.showError("scFileCompareSaveFilesFailed", SaveErrors.title(), problem, null, false, parent);
            cancel.run();
            return;
        }
        if (progress != null) {
            progress.setText("Saving " + side + " file...");
        }
        // The format a file was read with is also the one it is written in.
        save.accept(format);
    }
}
