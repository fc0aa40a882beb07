package norterex;

import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Plain message boxes for the start, when no main window exists yet. The key names the message
 * in the log; the message and its details are shown one below the other.
 */
public final class MessageBoxes {

    private MessageBoxes() {
    }

    public static void showError(@NotNull String key, @NotNull String title, @NotNull String message, @NotNull String details, boolean modal, @NotNull ModifierFormat format) {
        open(key, SWT.ICON_ERROR | SWT.OK, title, message, details, modal, null);
    }

    public static void showInfo(@NotNull String key, @NotNull String title, @NotNull String message, @NotNull String details, boolean modal, @NotNull ModifierFormat format) {
        open(key, SWT.ICON_INFORMATION | SWT.OK, title, message, details, modal, null);
    }

    /**
     * Like showError, with details that usually need more room, such as a file path.
     */
    public static void showErrorDetails(@NotNull String key, @NotNull String title, @NotNull String message, @NotNull String details, boolean modal, @NotNull ModifierFormat format) {
        open(key, SWT.ICON_ERROR | SWT.OK, title, message, details, modal, null);
    }

    /**
     * True when the user chose the yes button, which is labelled yesLabel.
     */
    public static boolean askQuestion(@NotNull String key, @NotNull String title, @NotNull String message, @NotNull String details, @NotNull String yesLabel, boolean modal, @NotNull ModifierFormat format) {
        return open(key, SWT.ICON_QUESTION | SWT.YES | SWT.NO, title, message, details, modal, yesLabel) == SWT.YES;
    }

    /**
     * The window a message belongs to: the active one, else the first one shown, such as the
     * splash of the start, so that the message is kept in front of it.
     */
    @Nullable
    public static Shell getOwner(@NotNull Display display) {
        Shell active = display.getActiveShell();
        if (active != null) {
            return active;
        }
        for (Shell shell : display.getShells()) {
            if (shell.isVisible()) {
                return shell;
            }
        }
        return null;
    }

    private static int open(String key, int style, String title, String message, String details, boolean modal, String yesLabel) {
        LogFactory.get("norterex.messages").info(key + ": " + message);
        int[] result = new int[1];
        DisplayUtils.syncExec(() -> {
            Display display = Display.getDefault();
            Shell parent = getOwner(display);
            Shell owner = parent != null ? parent : new Shell(display);
            try {
                MessageBox box = new MessageBox(owner, style | (modal ? SWT.APPLICATION_MODAL : SWT.PRIMARY_MODAL));
                box.setText(title);
                box.setMessage(details.isEmpty() ? message : message + "\n\n" + details);
                if (yesLabel != null) {
                    box.setButtonLabels(Collections.singletonMap(SWT.YES, yesLabel));
                }
                result[0] = box.open();
            } finally {
                if (owner != parent) {
                    owner.dispose();
                }
            }
        });
        return result[0];
    }
}
