package norterex;

import com.miratra.q.io.UrlLauncher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the user that this version is outdated and offers to download the most recent one. Asked
 * to confirm (create), the user may also continue with this version; otherwise (createKeyed) the
 * download is the only choice. The handler gets OK only when the user continues.
 */
final class OutdatedVersionDialog {
    @NotNull
    private final String key;
    @NotNull
    private final String title;
    @NotNull
    private final String message;
    @NotNull
    private final String details;
    @NotNull
    private final String downloadLabel;
    @NotNull
    private final String downloadUrl;
    private final boolean destructive;
    @NotNull
    private final DialogParent parent;
    private final boolean confirmable;
    @NotNull
    private UrlLauncher launcher = new UrlLauncher();
    @NotNull
    private String confirmText = "Continue";
    @Nullable
    private String cancelText;

    private OutdatedVersionDialog(@NotNull String key, @NotNull String title, @NotNull String message, @NotNull String details,
                                  @NotNull String downloadLabel, @NotNull String downloadUrl, boolean destructive,
                                  @NotNull DialogParent parent, boolean confirmable) {
        this.key = key;
        this.title = title;
        this.message = message;
        this.details = details;
        this.downloadLabel = downloadLabel;
        this.downloadUrl = downloadUrl;
        this.destructive = destructive;
        this.parent = parent;
        this.confirmable = confirmable;
    }

    /** The user may download the most recent version or continue with this one. */
    @NotNull
    static OutdatedVersionDialog create(@NotNull String key, @NotNull String title, @NotNull String message, @NotNull String details,
                                        @NotNull String downloadLabel, @NotNull String downloadUrl, boolean destructive,
                                        @NotNull DialogParent parent) {
        return new OutdatedVersionDialog(key, title, message, details, downloadLabel, downloadUrl, destructive, parent, true);
    }

    /** The user can only download the most recent version. */
    @NotNull
    static OutdatedVersionDialog createKeyed(@NotNull String key, @NotNull String title, @NotNull String message, @NotNull String details,
                                             @NotNull String downloadLabel, @NotNull String downloadUrl, boolean destructive,
                                             @NotNull DialogParent parent) {
        return new OutdatedVersionDialog(key, title, message, details, downloadLabel, downloadUrl, destructive, parent, false);
    }

    /** How the download address is opened. */
    void setIcon(@NotNull UrlLauncher launcher, @NotNull IconSet icons) {
        this.launcher = launcher;
    }

    /** The label of the button that continues with this version. */
    void setConfirmText(@NotNull String confirmText) {
        this.confirmText = confirmText;
    }

    /** The label of the cancel button. */
    void setMessages(@NotNull String cancelText) {
        this.cancelText = cancelText;
    }

    /** Shows the dialog; the action runs when the user continues with this version. */
    void setAction(@NotNull DialogResultHandler action) {
        show(action);
    }

    /** Shows the dialog; the handler is told how it was closed. */
    void setResultHandler(@NotNull DialogResultHandler handler) {
        show(handler);
    }

    private void show(@NotNull DialogResultHandler handler) {
        if (confirmable) {
            final ConfirmDialog dialog = new ConfirmDialog(key, title, message, details, confirmText, downloadLabel, cancelText, destructive, parent);
            dialog.open(choice -> {
                if (choice == ConfirmDialog.SECOND) {
                    launcher.open(downloadUrl);
                    handler.handleOption(ConfirmDialog.CANCEL);
                } else {
                    handler.handleOption(choice == ConfirmDialog.OK ? DialogBase.OK : ConfirmDialog.CANCEL);
                }
            });
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(DialogBase.INFORMATION, key, title, message, details, downloadLabel, cancelText, destructive, parent);
            dialog.open(choice -> {
                if (choice == ConfirmDialog.OK) {
                    launcher.open(downloadUrl);
                }
                handler.handleOption(ConfirmDialog.CANCEL);
            });
        }
    }
}
