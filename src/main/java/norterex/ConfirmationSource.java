package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The user's stored answers to confirmations ("do not ask again"), by key.
 */
public interface ConfirmationSource {

    /** The stored answer, else the default. */
    boolean getConfirmation(@NotNull String key, boolean defaultValue);

    void setConfirmation(@NotNull String key, boolean value);
}
