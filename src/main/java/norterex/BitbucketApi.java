package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the Bitbucket REST API of an account is reached, and which protocol its repository URLs
 * use.
 */
public final class BitbucketApi {
    @NotNull
    private final String baseUrl;
    @NotNull
    private final Protocol protocol;

    private BitbucketApi(@NotNull String baseUrl, @NotNull Protocol protocol) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.protocol = protocol;
    }

    @NotNull
    public static BitbucketApi create(@NotNull String baseUrl, @NotNull Protocol protocol) {
        return new BitbucketApi(baseUrl, protocol);
    }

    /** The API root, ending with a slash. */
    @NotNull
    public String getBaseUrl() {
        return baseUrl;
    }

    /** The protocol of the clone URLs to use. */
    @NotNull
    public Protocol getProtocol() {
        return protocol;
    }
}
