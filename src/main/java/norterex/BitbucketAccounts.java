package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Matches repository URLs with Bitbucket accounts.
 */
final class BitbucketAccounts {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.bitbucket");

    /** The host of Bitbucket, where accounts without a root URL are. */
    static final String HOST = "bitbucket.org";
    static final String API_ROOT = "https://api." + HOST + "/2.0/";

    private BitbucketAccounts() {
    }

    /**
     * The API root of the account's server: Bitbucket's own, or "2.0/" below the account's root
     * URL (e.g. "http://127.0.0.1:8061/2.0/").
     */
    @NotNull
    static String apiRoot(@NotNull BitbucketSettings account) {
        final RemoteUri root = account.getRootUrl();
        return root == null ? API_ROOT : withSlash(root) + "2.0/";
    }

    /** Where the account's access tokens are requested. */
    @NotNull
    static String tokenUrl(@NotNull BitbucketSettings account) {
        final RemoteUri root = account.getRootUrl();
        return (root == null ? "https://" + HOST + "/" : withSlash(root)) + "site/oauth2/access_token";
    }

    @NotNull
    private static String withSlash(@NotNull RemoteUri root) {
        final String text = root.toString();
        return text.endsWith("/") ? text : text + "/";
    }

    /**
     * The API of Bitbucket, with the protocol the account prefers for repository URLs.
     */
    @NotNull
    static BitbucketApi buildRemote(@NotNull BitbucketSettings account) {
        return BitbucketConfiguration.buildRemote(account);
    }

    /**
     * The repository a Bitbucket URL points to and the account to access it with: the account of
     * the repository owner if there is one, else the first account. Null when the URL is no
     * Bitbucket repository URL or there is no account.
     */
    @Nullable
    static ControlPair findSettings(@NotNull RemoteUri remote, @NotNull Collection accounts, boolean logErrors) {
        String host = remote.getHost(false);
        if (host == null || !host.equalsIgnoreCase(HOST) || accounts.isEmpty()) {
            return null;
        }
        String path = remote.getPath();
        String[] parts = path != null ? trimSlashes(path).split("/") : new String[0];
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            if (logErrors) {
                LOG.warn("No Bitbucket repository path in URL '" + remote + "'");
            }
            return null;
        }
        String slug = parts[1].endsWith(".git") ? parts[1].substring(0, parts[1].length() - 4) : parts[1];
        RepositoryId repository = new RepositoryId(parts[0], slug);
        BitbucketSettings match = null;
        for (Object o : accounts) {
            BitbucketSettings account = (BitbucketSettings) o;
            if (match == null || parts[0].equalsIgnoreCase(account.getAccount())) {
                match = account;
            }
        }
        return new ControlPair(repository, match);
    }

    @NotNull
    private static String trimSlashes(@NotNull String path) {
        String result = path;
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
