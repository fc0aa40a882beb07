package norterex;

import org.eclipse.swt.graphics.Image;

/**
 * Shows the busy or idle state of the status panel on the UI thread.
 */
final class StatusDisplayUpdate extends StatusUpdater {
    StatusDisplayUpdate(RevisionListPanel panel, int busyCount, String text, Image image, ProgressInfo info) {
        super(panel, busyCount, text, image, info);
    }
}
