package norterex;

import com.miratra.norterex.MainSettings;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Exit: closes every window; each window may still ask before it closes, and the application ends
 * with the last one.
 */
public final class FindObjectHelper extends ActionBase {
    @NotNull
    private final MainSettings settings;

    public FindObjectHelper(@NotNull MainSettings settings) {
        super("Exit");
        this.settings = settings;
    }

    protected void execute() {
        final Display display = Display.getCurrent();
        if (display == null) {
            return;
        }
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed() && shell.getParent() == null) {
                shell.close();
            }
        }
    }
}
