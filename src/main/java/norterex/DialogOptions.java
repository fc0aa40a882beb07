package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which remembered answers a dialog offers and honours; DEFAULT is the usual set. The answers are
 * kept under the option name: true (the default) asks, false means the user chose not to be asked
 * again. Licence, purchase and commercial-use warnings never consult it.
 */
public final class DialogOptions {
    /** Remembers answers for this session only. */
    public static final DialogOptions DEFAULT = new DialogOptions(Preferences.create());

    @NotNull
    private final ConfirmationSource answers;

    /** Answers kept in the stored confirmations, e.g. UiStateSettings.getConfirmationAccess(). */
    public DialogOptions(@NotNull ConfirmationSource answers) {
        this.answers = answers;
    }

    /** Answers kept as booleans in the preferences. */
    public DialogOptions(@NotNull Preferences preferences) {
        this(new ConfirmationSource() {
            @Override
            public boolean getConfirmation(@NotNull String key, boolean defaultValue) {
                return preferences.getBoolean(key, defaultValue);
            }

            @Override
            public void setConfirmation(@NotNull String key, boolean value) {
                preferences.putBoolean(key, value);
            }
        });
    }

    /** Whether the question under the option name is still to be asked. */
    public boolean isAsked(@NotNull String option) {
        return answers.getConfirmation(option, true);
    }

    /** Remembers whether the question under the option name is to be asked from now on. */
    public void setAsked(@NotNull String option, boolean asked) {
        answers.setConfirmation(option, asked);
    }
}
