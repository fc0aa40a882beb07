package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The texts and links an account editor of a hosting service shows.
 */
public interface ProviderMessages {
    @NotNull
    String createAccountUrl();

    /**
     * The host name that follows the domain the user enters; null for a service without domains.
     */
    @Nullable
    String domainSuffix();

    @NotNull
    String invalidDomainMessage();

    @NotNull
    String invalidUserNameMessage();

    @NotNull
    String invalidPasswordMessage();

    @NotNull
    String userErrorTitle();

    @NotNull
    String passwordErrorTitle();

    @NotNull
    String passwordLabel();
}
