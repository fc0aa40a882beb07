package norterex;

import com.miratra.norterex.ApplicationSettings;

/**
 * Runs after the preferences dialog closes, refreshing whatever the dialog reports it changed.
 */
class CloseHandler
extends Task {
    final PreferencesDialog dialog;
    final ApplicationSettings context;
    final PreferencesOpener owner;

    CloseHandler(PreferencesOpener preferencesOpener, PreferencesDialog preferencesDialog, ApplicationSettings applicationSettings) {
        this.owner = preferencesOpener;
        this.dialog = preferencesDialog;
        this.context = applicationSettings;
    }

    @Override
    public void handleOption(int n) {
        // Cleared first so the opener accepts a new request even if the closing work below fails.
        this.owner.callback = null;
        super.handleOption(n);
    }

    @Override
    protected void run() {
        if (this.dialog.isLocaleFlagSet()) {
            this.owner.host.getAppContext().getAcceleratorSettings().sync(false);
        }
        this.context.getFileSettings().recordInvocation("settings.preferences");
        if (this.dialog.isRestartRequired()) {
            this.owner.host.getStartupInfo().load();
        }
        // The windows' Tools menus follow the tools saved by the dialog.
        this.context.getSettingsStore().refresh("settings.preferences.tools");
        if (this.dialog.isChanged()) {
            this.owner.host.getResourceManager().refresh(this.owner.host.getDiffService());
        }
        // Runs last, after all reloads, so the registered action sees the refreshed state.
        if (this.owner.onClose != null) {
            this.owner.onClose.run();
        }
    }
}
