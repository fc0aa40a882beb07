package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Authorizes a Bitbucket account: gets its access token and the name of the user it belongs to.
 * Must run off the UI thread.
 */
final class BitbucketAuthorizer {
    @NotNull
    private final BitbucketClient client;

    BitbucketAuthorizer(@NotNull BitbucketClient client) {
        this.client = client;
    }

    @NotNull
    NamedTimestamp fetchCredentials() throws AuthorizationException {
        try {
            return client.requestAccessToken();
        } catch (IOException e) {
            throw new AuthorizationException(e.getMessage(), e);
        }
    }

    /**
     * Stores the user name of the authorized user as the account's name.
     */
    void loadAccountInfo(@NotNull BitbucketSettings account) throws AuthorizationException {
        try {
            JSONObject user = client.get("user");
            Object name = user.get("username");
            if (!(name instanceof String)) {
                name = user.get("nickname");
            }
            if (!(name instanceof String)) {
                throw new AuthorizationException("Bitbucket did not tell the user name of the account.", null);
            }
            account.setAccount((String) name);
        } catch (IOException e) {
            throw new AuthorizationException(e.getMessage(), e);
        }
    }
}
