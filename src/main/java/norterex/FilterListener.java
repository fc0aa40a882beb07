package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action of a files panel that applies its filter again and tells the panel's listeners.
 */
class FilterListener extends ActionBase {
    private final LogFilesPanel panel;

    /**
     * The panel's own listeners are told; the notifier is the one they are registered with.
     */
    FilterListener(@NotNull LogFilesPanel panel, @Nullable ChangeNotifier notifier) {
        this.panel = panel;
        setTitle("Filter");
    }

    @Override
    protected void run() {
        panel.refresh();
        panel.notifyListeners();
    }
}
