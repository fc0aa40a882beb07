/*
 * Holds the login and API token of a JIRA account as an immutable pair; JiraClient joins them into
 * the Basic authorization header of its requests.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Login and API token of a JIRA account.
 */
public final class JiraCredentials {

    @NotNull
    private final String login;
    @NotNull
    private final String token;

    public JiraCredentials(@NotNull String login, @NotNull String token) {
        this.login = login;
        this.token = token;
    }

    @NotNull
    public String getLogin() {
        return login;
    }

    @NotNull
    public String getToken() {
        return token;
    }
}
