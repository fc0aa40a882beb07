package norterex;

/**
 * A hosting account that authenticates with its one stored secret, e.g. a GitHub or GitLab token.
 */
public interface TokenCredentials {

    SecretValue getCredentials();
}
