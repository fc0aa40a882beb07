/*
 * Lists a Bitbucket Server's repositories over a StashConnection built from the configured user
 * name and the given password, asking for pages of up to 100 at increasing start offsets. Each
 * repository object that StashRepositoryResolver can convert becomes a StashRepositoryEntry. The
 * loop ends on a non-object answer, an isLastPage flag, or a missing or non-numeric nextPageStart.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Lists the repositories of a Bitbucket Server that the account can see, page by page.
 */
final class BitbucketServerRepositoryLister implements RepositoryLister {

    private static final int PAGE_SIZE = 100;

    @NotNull
    private final BitbucketServerHostingProvider provider;
    @NotNull
    private final PasswordProvider passwords;
    @NotNull
    private final DialogParent dialogParent;

    BitbucketServerRepositoryLister(@NotNull BitbucketServerHostingProvider provider, @NotNull PasswordProvider passwords,
                                    @NotNull DialogParent dialogParent) {
        this.provider = provider;
        this.passwords = passwords;
        this.dialogParent = dialogParent;
    }

    @Override
    public String getName() {
        return provider.getLabel(false);
    }

    @Override
    public List listRepositories(@NotNull RemoteConfigurable repository, @NotNull String password) throws IOException, OperationFailedException {
        final StashConfig config = (StashConfig) repository;
        final String account = config.getAccount();
        // Without a user name no connection can be built, so listing fails before any request is
        // sent.
        if (account == null) {
            throw new OperationFailedException("No user name is configured for " + config.getRootUrl() + ".");
        }
        final StashConnection connection = new StashConnection(StashDetection.createContext(config, provider.credentials),
                account, password, provider.account, passwords, provider.callbacks, dialogParent);
        final List<StashRepositoryEntry> result = new ArrayList<>();
        long start = 0;
        while (true) {
            // For example, the first request is repos?limit=100&start=0; a page that answers
            // nextPageStart 100 leads to start=100 on the next request.
            final Object answer = connection.send("GET", "repos?limit=" + PAGE_SIZE + "&start=" + start, new JSONObject());
            // A non-object answer ends the listing and keeps the repositories gathered so far.
            if (!(answer instanceof JSONObject)) {
                break;
            }
            final JSONObject page = (JSONObject) answer;
            final Object values = page.get("values");
            if (values instanceof JSONArray) {
                for (Object value : (JSONArray) values) {
                    if (value instanceof JSONObject) {
                        final StashRepositoryInfo info = StashRepositoryResolver.toInfo((JSONObject) value);
                        // Values the resolver cannot convert are skipped, as are values that are
                        // not objects.
                        if (info != null) {
                            // All repositories are listed with the same scope.
                            result.add(new StashRepositoryEntry(info, 0));
                        }
                    }
                }
            }
            final Object next = page.get("nextPageStart");
            // An isLastPage value of true ends the loop even when nextPageStart is present.
            if (Boolean.TRUE.equals(page.get("isLastPage")) || !(next instanceof Number)) {
                break;
            }
            // The next offset comes from the server rather than from counting entries, so skipped
            // values do not shift it.
            start = ((Number) next).longValue();
        }
        return result;
    }
}
