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
            // "Restore all confirmation dialogs": every "Don't ask again" answer is forgotten.
            this.context.getRemoteConfig().resetConfirmations();
        }
        this.context.getFileSettings().recordInvocation("settings.preferences");
        if (this.dialog.isRestartRequired()) {
            this.owner.host.getStartupInfo().load();
        }
        // The windows' Tools menus follow the tools saved by the dialog.
        this.context.getSettingsStore().refresh("settings.preferences.tools");
        // Changed accounts are written with their tokens, and the windows find their repositories'
        // hosting providers again among them.
        if (this.dialog.isHostingChanged()) {
            this.context.save();
            this.context.getSettingsStore().refresh("settings.preferences.hostingProviders");
        }
        if (this.dialog.isChanged()) {
            this.owner.host.getResourceManager().refresh(this.owner.host.getDiffService());
        }
        // Runs last, after all reloads, so the registered action sees the refreshed state.
        if (this.owner.onClose != null) {
            this.owner.onClose.run();
        }
    }
}
