/*
 * Wraps GitHub REST calls for one repository, turning JSON replies into Repository, PullRequest
 * and Comment objects. Each relative path is resolved under the repository's root path, prefixed
 * with "repos/", and handed to the shared ApiClient. Listings stream pages into collectors that
 * append to a list, and a PageLimitException marks the result as truncated. Write operations pass
 * ApiException through translateError, which turns a 404 into a permissions message when the
 * account in GitHubSettings is not a collaborator.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

public class RepositoryApi {

  static final AppLogger LOG = AppLoggers.getLogger("norterex.github");
  /**
   * One parser is shared by every instance and wrapped with DateFormats.synchronizedFormat. The X
   * pattern accepts ISO 8601 zones, so "2021-03-04T05:06:07Z" parses as that UTC instant.
   */
  private static final DateFormat DATE_FORMAT =
    DateFormats.synchronizedFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX"));

  /**
   * The repository every request targets; parsePullRequest rejects replies whose base repository
   * differs from it.
   */
  final RepoId repo;
  private final ApiClient client;
  /**
   * Supplies the account name that isCollaborator checks when a 404 needs explaining.
   */
  private final GitHubSettings identity;

  public RepositoryApi(@NotNull RepoId repo, @NotNull ApiClient client, @NotNull GitHubSettings identity) {
    this.repo = repo;
    this.client = client;
    this.identity = identity;
  }

  @NotNull
  public RepoId getRepo() {
    return repo;
  }

  /**
   * Shares the client and identity, so only the target repository changes.
   */
  public RepositoryApi forRepo(@NotNull RepoId repo) {
    return new RepositoryApi(repo, client, identity);
  }

  @NotNull
  @SneakyThrows
  public Repository getRepository() {
    JSONObject repo = (JSONObject) getResource("", JSONObject.class);
    return parseRepository(repo, client.getProtocol());
  }

  /**
   * Collects commit comments from the repo-wide comments endpoint, and the collector receives the
   * limit. If a PageLimitException escapes the stream, the comments gathered so far are returned
   * with the truncated flag set. Otherwise the full list is returned with the flag false.
   */
  public PagedResult listComments(int limit) throws IOException {
    List<Comment> comments = new ArrayList<Comment>();
    CommentCollector collector = new CommentCollector(this, limit, comments);

    try {
      streamResource("comments", collector);
    } catch (PageLimitException e) {
      return new PagedResult(comments, true);
    }

    return new PagedResult(comments, false);
  }

  /**
   * With closed true, the query asks for all states, and the same flag lets the collector keep
   * pull requests that are not open. The optional listener goes to the collector, and truncation
   * is reported as in listComments.
   */
  public PagedResult listPullRequests(int limit, boolean closed, @Nullable PullRequestListener listener)
    throws IOException {
    List<PullRequest> pullRequests = new ArrayList<PullRequest>();
    PullRequestCollector collector = new PullRequestCollector(this, limit, closed, pullRequests, listener);

    try {
      streamResource(closed ? "pulls?state=all" : "pulls", collector);
    } catch (PageLimitException e) {
      return new PagedResult(pullRequests, true);
    }

    return new PagedResult(pullRequests, false);
  }

  /**
   * Returns null rather than throwing when parsePullRequest skips the reply, for example a closed
   * pull request, since closed is passed as false.
   */
  @Nullable
  public PullRequest getPullRequest(long prId) throws IOException {
    JSONObject result = (JSONObject) getResource("pulls/" + prId, JSONObject.class);
    return parsePullRequest(result, false);
  }

  /**
   * Reads conversation comments through the issues endpoint that has the pull request's number. A
   * 404 is swallowed and yields whatever was collected before it, while any other ApiException
   * propagates.
   */
  public List listPullRequestComments(@NotNull PullRequest pr, int limit) throws IOException {
    List<Comment> comments = new ArrayList<Comment>();
    String issue = "issues/" + pr.getNumber() + "/comments";

    try {
      streamResource(issue, new IssueCommentCollector(this, limit, pr, comments));
    } catch (ApiException e) {
      if (e.getStatusCode() != 404) {
        throw e;
      }
    }

    return comments;
  }

  /**
   * Indexes the pull requests by number so the collector can attach each review comment to its
   * pull request, and a repeated number keeps the last entry. A single pull request uses its own
   * endpoint and treats a 404 as an empty result. Zero or several use the repo-wide pulls/comments
   * endpoint, where every error propagates.
   */
  public List listAllPullComments(@NotNull Collection prs, int limit) throws IOException {
    Map<Long, PullRequest> prMap = new HashMap<Long, PullRequest>();

    for (Object pr0 : prs) {
      PullRequest pr = (PullRequest) pr0;
      prMap.put(pr.getNumber(), pr);
    }

    List<Comment> comments = new ArrayList<Comment>();
    boolean single = prs.size() == 1;
    String url;

    if (single) {
      PullRequest pr = (PullRequest) prs.iterator().next();
      url = "pulls/" + pr.getNumber() + "/comments";
    } else {
      url = "pulls/comments";
    }

    try {
      streamResource(url, new PullCommentCollector(this, limit, prMap, comments));
    } catch (ApiException e) {
      if (!single || e.getStatusCode() != 404) {
        throw e;
      }
    }

    return comments;
  }

  /**
   * Reads this API's repository only to get its owner, then posts the new pull request to the
   * given repo. For owner "fork-owner" and branch "feature", head becomes "fork-owner:feature".
   * Body and draft are sent only when given, so a null body or a false draft leaves the key out.
   */
  public void createPullRequest(@NotNull RepoId repo, @NotNull String upstreamBranch,
                                @NotNull String featureBranchName, @NotNull String title, @Nullable String body,
                                boolean draft) {
    Repository repository = getRepository();
    RepositoryApi target = new RepositoryApi(repo, client, identity);

    JSONObject pullRequest = new JSONObject();
    pullRequest.put("title", title);
    if (body != null) {
      pullRequest.put("body", body);
    }
    pullRequest.put("head", repository.getOwner() + ":" + featureBranchName);
    pullRequest.put("base", upstreamBranch);

    if (draft) {
      pullRequest.put("draft", Boolean.TRUE);
    }

    target.postResource("pulls", JSONObject.class, pullRequest);
  }

  /**
   * Asserts that the pull request's base belongs to this repository before sending state closed to
   * its pulls resource.
   */
  public void closePullRequest(@NotNull PullRequest pr) {
    Assertions.check(repo.equals(new RepoId(pr.getBase().getRemote().getOwner(), pr.getBase().getRemote().getName())));

    JSONObject request = new JSONObject();
    request.put("state", "closed");
    postResource("pulls/" + pr.getNumber(), JSONObject.class, request);
  }

  @SneakyThrows
  public CommitId mergePullRequest(@NotNull PullRequest pr, @Nullable String message) {
    Assertions.check(repo.equals(new RepoId(pr.getBase().getRemote().getOwner(), pr.getBase().getRemote().getName())));

    JSONObject request = new JSONObject();

    if (message != null) {
      request.put("commit_message", message);
    }

    JSONObject response = (JSONObject) sendResource("pulls/" + pr.getNumber() + "/merge", JSONObject.class, request);

    boolean merged = (Boolean) JsonUtils.requiredValue(response, "merged", Boolean.class);

    if (merged) {
      return ShaUtils.parseShaIO((String) JsonUtils.optionalValue(response, "sha", String.class));
    } else {
      String message2 = (String) JsonUtils.requiredValue(response, "message", String.class);
      throw new IOException(message2);
    }
  }

  /**
   * Path, position and line are each added only when non-null, so a plain commit comment carries
   * just sha and body; the Integer values are unboxed into the JSON.
   */
  public void commentOnCommit(@NotNull CommitId commit, @Nullable RepoPath path,
                              @Nullable Integer position, @Nullable Integer line, @NotNull String body) {
    String sha = commit.getSha();

    JSONObject request = new JSONObject();
    request.put("sha", sha);
    request.put("body", body);

    if (path != null) {
      request.put("path", path.getNativePath());
    }

    if (position != null) {
      request.put("position", (int) position);
    }

    if (line != null) {
      request.put("line", (int) line);
    }

    postResource("commits/" + sha + "/comments", JSONObject.class, request);
  }

  public void addIssueComment(@NotNull PullRequest pr, @NotNull String body) {
    JSONObject request = new JSONObject();
    request.put("body", body);
    postResource("issues/" + pr.getNumber() + "/comments", JSONObject.class, request);
  }

  /**
   * Anchors the comment to the head commit held in the pull request's head spec, with the file
   * path and diff position.
   */
  public void addReviewComment(@NotNull PullRequest pr, @NotNull RepoPath path,
                               @NotNull Integer position, @NotNull String body) {
    JSONObject request = new JSONObject();
    request.put("body", body);
    request.put("commit_id", pr.getHead().getExtra().get().getSha());
    request.put("path", path.getNativePath());
    request.put("position", (int) position);
    postResource("pulls/" + pr.getNumber() + "/comments", JSONObject.class, request);
  }

  /**
   * Picks the endpoint from the comment's runtime type: review comments, then issue comments, and
   * any other Comment as a commit comment. Each is addressed by the comment's number.
   */
  public void postComment(@NotNull Comment comment, @NotNull String body) {
    JSONObject request = new JSONObject();
    request.put("body", body);

    if (comment instanceof PullReviewComment) {
      postResource("pulls/comments/" + comment.getId().getNumber(), JSONObject.class, request);
    } else if (comment instanceof IssueComment) {
      postResource("issues/comments/" + comment.getId().getNumber(), JSONObject.class, request);
    } else {
      postResource("comments/" + comment.getId().getNumber(), JSONObject.class, request);
    }
  }

  /**
   * Replies in the comment's conversation: a review comment's thread, the pull request's
   * comments, or the commit's comments.
   */
  public void replyToComment(@NotNull Comment comment, @NotNull String body) {
    if (comment instanceof PullReviewComment) {
      JSONObject request = new JSONObject();
      request.put("body", body);
      // GitHub takes replies only to a thread's first comment, which a reply names as in_reply_to_id
      Long first = ((PullReviewComment) comment).getInReplyTo();
      // Uses the stored in-reply-to id when present, and otherwise this comment's own number,
      // taking it to be the thread's first comment.
      request.put("in_reply_to", first != null ? first : comment.getId().getNumber());
      postResource("pulls/" + ((PullReviewComment) comment).getPullRequest().getNumber() + "/comments", JSONObject.class, request);
    } else if (comment instanceof IssueComment) {
      // The reply becomes a new conversation comment on the pull request that this comment belongs
      // to.
      addIssueComment(((IssueComment) comment).getPullRequest(), body);
    } else {
      // Any other comment gets a new comment on its commit, with no path, position or line.
      commentOnCommit(comment.getCommit(), null, null, null, body);
    }
  }

  /**
   * Uses the same type-to-endpoint mapping as postComment; translateError may turn a 404 into a
   * permissions error.
   */
  public void deleteComment(@NotNull Comment comment) throws ApiException {
    if (comment instanceof PullReviewComment) {
      deleteResource("pulls/comments/" + comment.getId().getNumber());
    } else if (comment instanceof IssueComment) {
      deleteResource("issues/comments/" + comment.getId().getNumber());
    } else {
      deleteResource("comments/" + comment.getId().getNumber());
    }
  }

  /**
   * A successful GET of the account's collaborator entry means true, a 404 means false, and any
   * other failure propagates. The body is ignored, so no type is passed.
   */
  private boolean isCollaborator() throws ApiException {
    try {
      getResource("collaborators/" + identity.getAccount(), null);
      return true;
    } catch (ApiException e) {
      if (e.getStatusCode() == 404) {
        return false;
      }

      throw e;
    }
  }

  /**
   * Returns null, rather than throwing, for closed pull requests (unless asked for), for a missing
   * user login and for a missing head repository. Callers must tolerate null. Missing required fields or bad dates
   * and SHAs raise IOException.
   */
  @Nullable
  PullRequest parsePullRequest(JSONObject pr, boolean closed) throws IOException {
    // Every field read before the state check is required, so a closed pull request that lacks one
    // of them throws instead of being skipped.
    long id = (Long) JsonUtils.requiredValue(pr, "id", Long.class);
    long number = (Long) JsonUtils.requiredValue(pr, "number", Long.class);
    String title = (String) JsonUtils.requiredValue(pr, "title", String.class);
    String body = TextUtil.normalize((String) JsonUtils.optionalValue(pr, "body", String.class));
    Date updatedDate =
      parseDate((String) JsonUtils.requiredValue(pr, "updated_at", String.class));
    String state = (String) JsonUtils.requiredValue(pr, "state", String.class);
    // Only the state "open" counts as open; any other value is treated as closed.
    boolean open = "open".equals(state);
    Boolean draft = (Boolean) JsonUtils.optionalValue(pr, "draft", Boolean.class);
    // A missing draft field means not a draft.
    boolean isDraft = Boolean.TRUE.equals(draft);

    if (!open && !closed) {
      LOG.warn("Closed pull request #" + id + " encountered.");
      return null;
    }

    String reviewer = (String) JsonUtils.optionalValue(pr, "user/login", String.class);

    if (reviewer == null) {
      LOG.warn("No 'user'-information found for pull request #" + id);
      return null;
    }

    String baseRef = (String) JsonUtils.requiredValue(pr, "base/ref", String.class);
    String baseLogin = (String) JsonUtils.requiredValue(pr, "base/repo/owner/login", String.class);
    String baseName = (String) JsonUtils.requiredValue(pr, "base/repo/name", String.class);
    JSONObject baseRepo = (JSONObject) JsonUtils.requiredValue(pr, "base/repo", JSONObject.class);
    RemoteUrls baseRepoHrefs = RepositoryApi.parseCloneUrls(baseRepo);
    String baseSha = (String) JsonUtils.requiredValue(pr, "base/sha", String.class);

    GitRef baseName2 = GitRef.branch(baseRef);
    CommitId baseRev = ShaUtils.parseShaIO(baseSha);
    RepoId baseRepoId = new RepoId(baseLogin, baseName);

    // Abort PR-detection if the API reports a different repository.
    if (!baseRepoId.equals(repo)) {
      throw new IOException(
        "The repository seems to have been moved to '" + baseRepoId +
        "'.\n\nChanging the Remote URL to the new destination should resolve the problem.");
    }

    // Head ref and sha are required even though the pull request may still be skipped below for
    // lacking a head repository.
    String headRef = (String) JsonUtils.requiredValue(pr, "head/ref", String.class);
    String headSha = (String) JsonUtils.requiredValue(pr, "head/sha", String.class);

    GitRef headName = GitRef.branch(headRef);
    CommitId headRev = ShaUtils.parseShaIO(headSha);

    String headRepoName = (String) JsonUtils.optionalValue(pr, "head/repo/name", String.class);

    if (headRepoName == null) {
      // Pull requests without a head repository are skipped.
      return null;
    }

    String headLogin =
      (String) JsonUtils.requiredValue(pr, "head/repo/owner/login", String.class);
    JSONObject headRepo = (JSONObject) JsonUtils.requiredValue(pr, "head/repo", JSONObject.class);
    RemoteUrls headRepoHrefs = RepositoryApi.parseCloneUrls(headRepo);

    GitHubRepoId headRepoId = new GitHubRepoId(headLogin, headRepoName);
    ExtendedRemoteSpec head =
      new ExtendedRemoteSpec(headRepoId, headRepoHrefs, headName, headName, new ValueHolder(headRev));

    PullRequestRef base = new PullRequestRef(
      new GitHubRepoId(baseLogin, baseName), baseRepoHrefs, baseName2, baseName2, new ValueHolder(baseRev));

    String url = (String) JsonUtils.optionalValue(pr, "html_url", String.class);

    // The tag pairs this repository with the pull request number, not with the id read above;
    // html_url may be null.
    return new PullRequest(
      new RepoTag(repo, number), base, head, updatedDate, reviewer, title, body, isDraft, url);
  }

  /**
   * Both ParseException and NumberFormatException become an IOException that names the input and
   * keeps the cause.
   */
  Date parseDate(String date) throws IOException {
    try {
      return DATE_FORMAT.parse(date);
    } catch (ParseException | NumberFormatException e) {
      Exception exc = e;
      throw new IOException("Could not parse date '" + date + "'.", exc);
    }
  }

  private Object getResource(@NotNull String relativePath, @Nullable Class type) throws ApiException {
    RepoPath fullPath = RepoPath.resolveName(repo.getRootPath(), relativePath);
    String queryPath = fullPath.getNativePath();
    return client.getResource("repos/" + queryPath, type);
  }

  @SneakyThrows
  private Object postResource(@NotNull String relativePath, @NotNull Class type,
                              @NotNull JSONObject body) {
    try {
      return client.postResource("repos/" + RepoPath.resolveName(repo.getRootPath(),
          relativePath).getNativePath(), type, body);
    } catch (ApiException e) {
      throw translateError(e);
    }
  }

  private Object sendResource(@NotNull String relativePath, @NotNull Class type, @NotNull JSONObject body)
    throws ApiException {
    try {
      return client.sendResource("repos/" + RepoPath.resolveName(repo.getRootPath(), relativePath)
        .getNativePath(), type, body);
    } catch (ApiException e) {
      throw translateError(e);
    }
  }

  private void deleteResource(@NotNull String relativePath) throws ApiException {
    try {
      RepoPath fullPath = RepoPath.resolveName(repo.getRootPath(), relativePath);
      String queryPath = fullPath.getNativePath();
      client.deleteResource("repos/" + queryPath);
    } catch (ApiException e) {
      throw translateError(e);
    }
  }

  /**
   * Unlike the write helpers, stream errors are not passed through translateError.
   */
  private void streamResource(@NotNull String relativePath, @NotNull JsonConsumer consumer) throws IOException {
    RepoPath fullPath = RepoPath.resolveName(repo.getRootPath(), relativePath);
    String queryPath = fullPath.getNativePath();
    client.streamResource("repos/" + queryPath, consumer);
  }

  /**
   * For a 404 the collaborator check decides the result. A non-collaborator gets a new exception
   * with a permissions message and the same 404 code. A collaborator keeps the original, and so
   * does a failing check, which is logged.
   */
  private ApiException translateError(ApiException result) {
    final int code = result.getStatusCode();

    // A 404 for a non-collaborator is reported as missing permissions.
    if (code != 404) {
      return result;
    }

    try {
      if (!isCollaborator()) {
        return new ApiException("You do not have permissions to perform this operation on '" +
          getRepo().getFullName() + "'.", code);
      }
    } catch (IOException ex) {
      IOException e = ex;
      LOG.error(e.getMessage(), result);
    }

    return result;
  }

  /**
   * Each clone URL is optional, so any of the three may be null when handed to RemoteUrls.parse.
   */
  private static RemoteUrls parseCloneUrls(@NotNull JSONObject obj) {
    String http = (String) JsonUtils.optionalValue(obj, "clone_url", String.class);
    String ssh = (String) JsonUtils.optionalValue(obj, "ssh_url", String.class);
    String git = (String) JsonUtils.optionalValue(obj, "git_url", String.class);
    return RemoteUrls.parse(http, ssh, git);
  }

  /**
   * Asserts that full_name agrees with owner/login plus name as RepoPath values, and does the same
   * for the optional parent. A missing master_branch gives a null default ref, and the protocol
   * picks which clone URL becomes the remote URL.
   */
  public static Repository parseRepository(JSONObject repo, @NotNull Protocol protocol) {
    String name = (String) JsonUtils.requiredValue(repo, "name", String.class);
    RemoteUrls hrefs = RepositoryApi.parseCloneUrls(repo);
    String login = (String) JsonUtils.requiredValue(repo, "owner/login", String.class);
    String fullName =
      (String) JsonUtils.requiredValue(repo, "full_name", String.class);
    String computedFullName = login + "/" + name;
    Assertions.check(RepoPath.fromRelative(fullName).equals(RepoPath.fromRelative(computedFullName)));
    JSONObject parent = (JSONObject) JsonUtils.optionalValue(repo, "parent", JSONObject.class);
    RepoId parentRepo = null;

    if (parent != null) {
      String parentName = (String) JsonUtils.requiredValue(parent, "name", String.class);
      String parentLogin = (String) JsonUtils.requiredValue(parent, "owner/login", String.class);
      fullName = (String) JsonUtils.requiredValue(parent, "full_name", String.class);
      computedFullName = parentLogin + "/" + parentName;
      Assertions.check(RepoPath.fromRelative(fullName).equals(RepoPath.fromRelative(computedFullName)));
      parentRepo = new RepoId(parentLogin, parentName);
    }

    String masterBranch = (String) JsonUtils.optionalValue(repo, "master_branch", String.class);
    GitRef masterRef = masterBranch != null ? GitRef.branch(masterBranch) : null;
    return new Repository(new RepoId(login, name), login, hrefs.getUrl(protocol), parentRepo,
      masterRef);
  }
}
