/*
 * Opens the preferences dialog, one at a time: while callback is set, a further request only
 * brings the open dialog forward. Otherwise the requested category's page label is recorded, the
 * dialog is built from the host's settings and services, and it is opened with a CloseHandler.
 * That handler clears callback in handleOption and, in run, calls onClose, the action a caller
 * registers through runOnUi, which first checks that none is registered yet.
 */
package norterex;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.NorteRexHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PreferencesOpener
implements TaskRunner {
    /**
     * One-element array handed to the dialog, holding the label of the page to show; it is written
     * before each new dialog is built.
     */
    private final String[] labels = new String[1];
    final NorteRexHost host;
    /**
     * Set when a dialog is opened and cleared by CloseHandler.handleOption; while it is non-null
     * no second dialog is built.
     */
    DialogParent callback;
    Runnable onClose;

    public PreferencesOpener(@NotNull NorteRexHost norteRexHost) {
        if (norteRexHost == null) {
            PreferencesOpener.reportNull(0);
        }
        this.host = norteRexHost;
    }

    @Override
    public void openCategory(@Nullable PreferenceCategory category, @NotNull DialogParent callback) {
        if (callback == null) {
            PreferencesOpener.reportNull(1);
        }
        ResourceManager.checkThread();
        // A repeated request only activates the existing dialog; the category it names is ignored.
        if (this.callback != null) {
            DialogParents.activate(this.callback);
            return;
        }
        // Only these three categories write a label; null or any other category leaves labels[0]
        // as the previous call left it.
        if (category == PreferenceCategory.EXECUTABLE) {
            this.labels[0] = GitExecutableSettings.LABEL;
        } else if (category == PreferenceCategory.HOSTING_PROVIDERS) {
            this.labels[0] = "Hosting Providers";
        } else if (category == PreferenceCategory.USER_INTERFACE) {
            this.labels[0] = "User Interface";
        }
        this.callback = callback;
        ApplicationSettings applicationSettings = this.host.getAppContext();
        HostingProviders hostingProviders = applicationSettings.getHostingProviders();
        UiContext uiContext = UiContext.current();
        PreferencesDialog preferencesDialog = new PreferencesDialog(applicationSettings.getWorkspaceSettings(), applicationSettings.getPasswordStore(), applicationSettings.getBranchModel(), applicationSettings.getMainSettings().getPreferencesHost(), hostingProviders, this.host.getStartupInfo(), this.host.getRepositoryManager(), this.host.getRepositoryList().getLicense(), this.host.getApplicationSettings(), this.host.getGravatarProvider(), this.host.getActionContext(), this.labels, uiContext, callback);
        preferencesDialog.open(new CloseHandler(this, preferencesDialog, applicationSettings));
    }

    @Override
    public void runOnUi(Runnable runnable) {
        Assertions.check(this.onClose == null);
        this.onClose = runnable;
    }

    private static void reportNull(int n) {
        Object[] objectArray = new Object[1];
        switch (n) {
            default: {
                objectArray[0] = "0";
                break;
            }
            case 1: {
                objectArray[0] = "1";
            }
        }
        String string2 = String.format("Argument %s for @NotNull parameter must not be null", objectArray);
        throw new IllegalArgumentException(string2);
    }
}
