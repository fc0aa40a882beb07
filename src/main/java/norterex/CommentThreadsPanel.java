package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The comments task of the Bitbucket Server provider: reads the open pull requests of the
 * repository's Bitbucket Server remotes into the server's comment model.
 */
final class CommentThreadsPanel extends CommentTask implements HostingDataTask {
    CommentThreadsPanel(@NotNull BitbucketServerCommentModel model, boolean showBranch, @Nullable Set comments,
                        @NotNull ExtendedClientEnvironmentFactory clientFactory, @NotNull CommentModeSettings mode,
                        @NotNull ServiceLocator locator, @NotNull DialogParent dialogParent) {
        super(model, showBranch, comments, clientFactory, mode, locator, dialogParent);
    }

    /**
     * Reads the open pull requests of each Bitbucket Server remote and hands them to the model as
     * its review threads. A pull request whose source repository is one of the remotes as well is
     * linked both ways, so it is also shown at that branch.
     */
    @Override
    public void execute(@NotNull Output output, @NotNull ProgressMonitor monitor) throws MissingCredentialsException {
        final Collection<RemoteRepo> remotes = Repository6.getRemotes(source.getRepo());
        final Set<ReviewLink> pullRequests = new HashSet<>();
        for (RemoteRepo remote : remotes) {
            MissingCredentialsException.checkCancelled(monitor);
            if (!(remote instanceof StashRepository)) {
                continue;
            }
            try {
                final StashClient client = (StashClient) StashOperation.createClient(false, locator, source.getConnection(), (StashRepository) remote, dialogParent).first;
                for (JSONObject json : client.listOpenPullRequests()) {
                    final ProviderAnchor endpoint = toEndpoint((StashRepository) remote, json);
                    final LinkDirection direction = remotes.contains(endpoint.getRepository().getRemote()) ? LinkDirection.inout : LinkDirection.in;
                    pullRequests.add(new StashPullRequest((StashRepository) remote, direction, endpoint));
                }
            } catch (IOException | GitException2 e) {
                throw new WrappedException(e.getMessage(), e);
            }
        }
        source.setSelection(pullRequests, source.isShowDrafts(), clientFactory);
    }

    /**
     * The pull request the server describes with the JSON object: its id, title, author, last
     * update and the branches ("fromRef", "toRef") it goes from and to.
     */
    @NotNull
    private static ProviderAnchor toEndpoint(@NotNull StashRepository remote, @NotNull JSONObject json) throws IOException {
        final long id = ((Number) JsonUtils.readRequired(json, "id", Number.class)).longValue();
        final String title = (String) JsonUtils.readRequired(json, "title", String.class);
        final String description = TextUtils.notNull((String) JsonUtils.readOptional(json, "description", String.class));
        final String author = TextUtils.notNull((String) JsonUtils.readOptional(json, "author/user/displayName", String.class));
        final Date updated = new Date(((Number) JsonUtils.readRequired(json, "updatedDate", Number.class)).longValue());

        final String sourceProject = (String) JsonUtils.readOptional(json, "fromRef/repository/project/key", String.class);
        final String sourceSlug = (String) JsonUtils.readOptional(json, "fromRef/repository/slug", String.class);
        final StashRepository sourceRepository = sourceProject != null && sourceSlug != null ? new StashRepository(sourceProject, sourceSlug) : remote;
        final RefName3 sourceBranch = RefName3.branch((String) JsonUtils.readRequired(json, "fromRef/displayId", String.class));
        final ExtendedRemoteSpec sourceSpec = new ExtendedRemoteSpec(sourceRepository, cloneUrls(json, "fromRef"), sourceBranch, sourceBranch,
                new ValueHolder(ShaUtils.parseShaIO((String) JsonUtils.readRequired(json, "fromRef/latestCommit", String.class))));
        final RefName3 targetBranch = RefName3.branch((String) JsonUtils.readRequired(json, "toRef/displayId", String.class));
        final PullRequestRef targetSpec = new PullRequestRef(remote, cloneUrls(json, "toRef"), targetBranch, targetBranch,
                new ValueHolder(ShaUtils.parseShaIO((String) JsonUtils.readRequired(json, "toRef/latestCommit", String.class))));
        return new PullRequestComment(new RepoTag(remote, id), targetSpec, sourceSpec, updated, title, author, description, null);
    }

    /** The clone addresses of the ref's repository; null when the server names none. */
    @Nullable
    private static RemoteUrls cloneUrls(@NotNull JSONObject json, @NotNull String ref) throws IOException {
        final JSONArray clone = (JSONArray) JsonUtils.readOptional(json, ref + "/repository/links/clone", JSONArray.class);
        if (clone == null) {
            return null;
        }
        final List<String> urls = new ArrayList<>();
        for (Object link : clone) {
            if (link instanceof JSONObject && ((JSONObject) link).get("href") instanceof String) {
                urls.add((String) ((JSONObject) link).get("href"));
            }
        }
        return urls.isEmpty() ? null : RemoteUrls.parse(urls.toArray(new String[0]));
    }
}
