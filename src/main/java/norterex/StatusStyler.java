/*
 * Decides a file entry's row visibility from the view options. Unchanged, untracked and ignored
 * files are each hidden, with their own reason, unless their show option is on. The checks run in
 * order, so the first rule that matches wins, and the revision state is not consulted.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StatusStyler extends AbstractStyler<FileEntry, RevisionState>
  {
    final ViewOptions settings;

    StatusStyler(ViewOptions settings) {
      this.settings = settings;
    }

    @Override
    @NotNull
    protected RowVisibility computeStyle(@NotNull FileEntry cellValue, @Nullable RevisionState revisionState) {
      FileStatus status = cellValue.getStatus();
      if (!settings.isShowUnchangedFiles() && FileStatus.isUnchanged(status))
        return RowVisibility.invisible_unchanged;
      if (!settings.isShowUnversionedFiles() && status == FileStatus.UNTRACKED)
        return RowVisibility.invisible_modified;
      if (!settings.isShowIgnoredFiles() && status == FileStatus.IGNORED)
        return RowVisibility.invisible_ignored;
      return RowVisibility.visible;
    }
  }
