package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the output of a command is shown while it runs.
 */
public interface OutputDelegate {
    /** A command starts; failed is true when it starts because of a failure. */
    void start(@Nullable String command, boolean failed);

    void addEntry(@NotNull OutputLine entry);

    void showError(@NotNull String message);

    /** Shows the entries added since the last refresh; called on the UI thread. */
    void refresh();

    void finish();

    /** The shell the output is shown in, null once it is gone. */
    @Nullable
    Shell getShell();
}
