/*
 * Builds the menu action that opens a support request and, when run, shows that request over the
 * given owner. The factories chain: create calls createDefault, which calls createWithDetails with
 * no title or message. createWithDetails builds the action unless the enabled flag is off, and
 * then all three return null. Only create adds the translated title and a description.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactSupportAction extends ActionBase {
    /**
     * Read once when the class initializes, so a later change to this setting does not reach
     * factories called afterward.
     */
    private static final boolean contactSupportEnabled = Settings.getBoolean("contactSupportEnabled", true);

    public static String getTitle() {
        return Messages.translate("Contact Support");
    }

    @Nullable
    public static ActionBase create(BackgroundContext repository, DialogParent owner) {
        final ActionBase action = createDefault(repository, owner);
        // A null here means support is disabled; pass it on rather than setting a title on
        // nothing.
        if (action == null) {
            return null;
        }
        action.setTitle(getTitle());
        action.setDescription("Send an email to support@vendor.example.");
        return action;
    }

    @Nullable
    public static ActionBase createDefault(@NotNull BackgroundContext repository, DialogParent owner) {
        return createWithDetails(null, null, repository, owner);
    }

    @Nullable
    public static ActionBase createWithDetails(
            @Nullable String title,
            @Nullable String message,
            @NotNull BackgroundContext repository,
            DialogParent owner) {
        if (!contactSupportEnabled) {
            return null;
        }

        return new ContactSupportAction(
            title,
            message,
            repository,
            owner);
    }

    private final SupportRequest settings;
    private final DialogParent owner;

    private ContactSupportAction(
            @Nullable String title,
            @Nullable String message,
            @NotNull BackgroundContext repository,
            DialogParent owner) {
        // Built eagerly in the constructor, so every run of this action reuses the same request
        // object.
        settings = new SupportRequest(
            "norterex.settings",
            Environment.getSettingsLocation(),
            repository,
            title,
            message);
        this.owner = owner;
    }

    @Override
    protected void doAction() {
        settings.open(owner);
    }
}
