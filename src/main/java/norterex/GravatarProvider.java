package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.Application;

/**
 * Provides the avatar images of commit authors from the Gravatar service, when enabled.
 */
public final class GravatarProvider implements FileInfoProvider {
    private final SettingsHolder settings;
    private final SecretValue secrets;
    private final Display display;
    private final Application application;
    private volatile boolean enabled;

    public GravatarProvider(@NotNull SettingsHolder settings, @NotNull SecretValue secrets, @NotNull Display display, @NotNull Application application) {
        this.settings = settings;
        this.secrets = secrets;
        this.display = display;
        this.application = application;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** While disabled no avatar is requested. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
