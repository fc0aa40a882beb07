/*
 * Holds the texts of an account setup for a hosting service and returns them unchanged through
 * accessors that implement the provider messages; only the password label is built in rather than
 * passed in.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The texts and links shown when an account of a simple hosting service is set up: sign-up page,
 * host name and the prompts for domain, user name and password.
 */
public class ServiceDescription implements ProviderMessages {
    /**
     * Each field is final and set only in the constructor, so a description never changes after it
     * is created.
     */
    private final String createAccountUrl;
    private final String domainSuffix;
    private final String invalidDomainMessage;
    private final String invalidUserNameMessage;
    private final String invalidPasswordMessage;
    private final String userErrorTitle;
    private final String createAccountHint;
    private final String passwordErrorTitle;

    /**
     * Takes the eight texts in field order; since all of them are strings, the compiler does not
     * catch swapped arguments, so callers must keep this order.
     */
    public ServiceDescription(@NotNull String createAccountUrl, @NotNull String domainSuffix,
                              @NotNull String invalidDomainMessage, @NotNull String invalidUserNameMessage,
                              @NotNull String invalidPasswordMessage, @NotNull String userErrorTitle,
                              @NotNull String createAccountHint, @NotNull String passwordErrorTitle) {
        this.createAccountUrl = createAccountUrl;
        this.domainSuffix = domainSuffix;
        this.invalidDomainMessage = invalidDomainMessage;
        this.invalidUserNameMessage = invalidUserNameMessage;
        this.invalidPasswordMessage = invalidPasswordMessage;
        this.userErrorTitle = userErrorTitle;
        this.createAccountHint = createAccountHint;
        this.passwordErrorTitle = passwordErrorTitle;
    }

    @NotNull
    public String createAccountUrl() {
        return createAccountUrl;
    }

    @NotNull
    public String domainSuffix() {
        return domainSuffix;
    }

    @NotNull
    public String invalidDomainMessage() {
        return invalidDomainMessage;
    }

    @NotNull
    public String invalidUserNameMessage() {
        return invalidUserNameMessage;
    }

    @NotNull
    public String invalidPasswordMessage() {
        return invalidPasswordMessage;
    }

    @NotNull
    public String userErrorTitle() {
        return userErrorTitle;
    }

    @NotNull
    public String createAccountHint() {
        return createAccountHint;
    }

    @NotNull
    public String passwordErrorTitle() {
        return passwordErrorTitle;
    }

    /**
     * The same for every service, unlike the other texts, which come from the constructor.
     */
    @NotNull
    public String passwordLabel() {
        return "Password:";
    }
}
