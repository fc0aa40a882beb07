/*
 * Builds an InternalErrorDialog given a crash-report file, its preselection state and the parent.
 */
package norterex;

import java.nio.file.Path;

/**
 * Creates internal error dialogs.
 */
public interface DialogFactory {
  InternalErrorDialog createInstance(
      final Path crashReportFile,
      final boolean crashReportSelected,
      final DialogParent parent
  );
}
