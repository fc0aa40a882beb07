/*
 * A table column, which cannot be sorted, that shows a log file's extension as Builder reports it
 * for the stored Labels, with an empty result turned into null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ExtensionColumn extends LabelProvider {

    final Labels repo;
    final LogFilesPanel owner;

    ExtensionColumn(LogFilesPanel owner, String heading, Labels labels) {
        super(heading);
        this.owner = owner;
        repo = labels;
    }

    @Nullable
    public String getExtension(@NotNull LogFile file) {
        String label = Builder.getExtension(file, repo);
        return FileNameStrings.nullIfEmpty(label);
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    @Nullable
    public String getText(@NotNull Object obj) {
        // The cast is unchecked, so every row element handed to this column must be a LogFile.
        return getExtension((LogFile) obj);
    }
}
