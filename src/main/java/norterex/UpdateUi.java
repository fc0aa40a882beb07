package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The questions an update asks the user.
 */
public class UpdateUi {

    public static final UpdateUi DEFAULT = new UpdateUi();

    protected UpdateUi() {
    }

    /**
     * True when the user wants to install the version now.
     */
    public boolean confirmInstall(@NotNull String version, @NotNull ModifierFormat format) {
        return MessageBoxes.askQuestion("sgUpdateInstall", UpdateTexts.getUpdateName(), "Version " + version + " is available.",
                "The application will be closed and restarted after the update.", "Install Now", true, format);
    }
}
