/*
 * Tells the user that the hosting provider held in provider has dedicated integration, and offers
 * Configure Now, remind-later and never-again actions divided by separators. Choosing Configure
 * Now opens the hosting-providers preference category through the TaskRunner, parented to
 * navigator, and then clears the dismissed flag. Any other command is passed on to ReminderAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HostingProviderNotice extends ReminderAction {
    /**
     * One id serves both the link added in execute and the comparison in performAction, which
     * keeps the two in step.
     */
    private final String configureAction = "configure";
    final HostingProvider provider;
    final TaskRunner settings;
    final DialogParent navigator;

    HostingProviderNotice(String title, String description, String actions, Icon icon, NoticePlace dropAction,
                          boolean dismissible, NodeListener nodeListener, HostingProvider provider,
                          TaskRunner settings, DialogParent navigator) {
        super(title, description, actions, icon, dropAction, dismissible, nodeListener);
        this.provider = provider;
        this.settings = settings;
        this.navigator = navigator;
    }

    @Override
    public void execute(@NotNull Renderer xy) {
        // The provider's label is inserted into the message text, so the notice wording follows
        // whichever provider was passed to the constructor.
        xy.text(RepositoryLabels.getLabelB() + " provides special support for " + this.provider.getLabel(false) + ". The integration can be configured in the Preferences.");
        xy.blankLines(2);
        this.addAction("Configure Now", configureAction, xy);
        this.addSeparator(xy);
        this.addRemindLaterAction(xy);
        this.addSeparator(xy);
        this.addNeverAgainAction(xy);
    }

    @Override
    public void performAction(@NotNull String command) {
        if (command.equals(configureAction)) {
            this.settings.openCategory(PreferenceCategory.HOSTING_PROVIDERS, this.navigator);
            // setDismissed(false) is called only after the preference category has been asked to
            // open.
            this.setDismissed(false);
        } else {
            super.performAction(command);
        }
    }

    @Override
    protected void remindLater() {
        this.notifyState(1);
    }
}
