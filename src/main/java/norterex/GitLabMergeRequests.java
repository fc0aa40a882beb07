/*
 * Project-scoped client for GitLab merge requests: it reads projects, merge requests and
 * discussions, and it creates, closes, merges and comments on merge requests through a shared
 * GitLabConnection. Every project call goes through projectPath, which prefixes the encoded
 * project path, so one instance talks to a single project; withProject makes a copy for another
 * one. Listing runs in two passes: member projects are first fetched into a map keyed by id, then
 * streamed JSON is handed to collectors that call back into parseMergeRequest and parseComment,
 * which resolve project ids through that map. Write operations first check that the merge request
 * targets this instance's project.
 */
package norterex;

import static norterex.JsonUtils.getOptional;
import static norterex.JsonUtils.getRequired;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

public class GitLabMergeRequests {
	/**
	 * One static instance is shared by every parse call in all instances. The pattern requires
	 * milliseconds and an ISO 8601 zone such as "Z" or "+02:00"; text without the milliseconds
	 * part fails to parse and reaches callers as an IOException from parseDate.
	 */
	private static final DateFormat dateFormat = DateFormats.synchronizedFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX"));
	private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.gitlab");
	
	/**
	 * Builds a ProjectInfo from one project JSON object; the user-project collectors also use it.
	 * Only the path of a forked-from project is read, and the default branch stays null when the
	 * field is absent.
	 */
	public static ProjectInfo parseProject(@NotNull JSONObject gl, @NotNull Protocol protocol) {
		// The id is read as a Long and narrowed to int, which keeps its value only for ids up to
		// Integer.MAX_VALUE.
		int gitlabId = ((Long) getRequired(gl, "id", Long.class)).intValue();
		
		GitLabProject project = parseProjectPath(gl);
		RemoteUrls urls = parseRepoUrls(gl);
		JSONObject forked = (JSONObject) getOptional(gl, "forked_from_project", JSONObject.class);
		GitLabProject forkedFrom = null;
		if (forked != null) {
			RepoPath forkRepoPath = RepoPath.fromRelative((String) getRequired(forked, "path_with_namespace", String.class));
			forkedFrom = new GitLabProject(forkRepoPath);
		}
		String defaultBranchName = (String) getOptional(gl, "default_branch", String.class);
		GitRef defaultBranch = null;
		if (defaultBranchName != null) {
			defaultBranch = GitRef.branch(defaultBranchName);
		}
		// The clone URL is chosen from the parsed HTTP and SSH URLs according to the given
		// protocol.
		return new ProjectInfo(project, gitlabId, urls.getUrl(protocol), forkedFrom, defaultBranch);
	}

	private final GitLabProject project;
	private final GitLabConnection connection;
	private final GitLabConfig settings;
	
	
	
	public GitLabMergeRequests(@NotNull GitLabProject project, @NotNull GitLabConnection connection, @NotNull GitLabConfig settings) {
		this.project = project;
		this.connection = connection;
		this.settings = settings;
	}
	
	public GitLabConnection getConnection() {
		return connection;
	}
	
	@NotNull
	public GitLabProject getProject() {
		return project;
	}
	
	/**
	 * The connection and settings are shared; only the project changes, and with it every request
	 * path.
	 */
	public GitLabMergeRequests withProject(@NotNull GitLabProject project) {
		return new GitLabMergeRequests(project, connection, settings);
	}
	
	@NotNull
	public ProjectInfo fetchProject() {
		// An empty path addresses the project resource itself, "projects/<encoded path>".
		JSONObject gl = (JSONObject) getFromProject("", JSONObject.class);
		return parseProject(gl, settings.getProtocol());
	}

	/**
	 * Gathers merge requests page by page. The collector can end pagination early by throwing
	 * PaginationStoppedException; in that case the requests gathered so far are returned with the
	 * page flag set to true instead of false.
	 */
	public MergeRequestPage listOpenMergeRequests(int perPage, boolean closed, @Nullable MergeRequestsReadListener listener) throws IOException {
		final List<MergeRequest> requests = new ArrayList<>();
		try {
			// The member-project map must exist before streaming starts, because parseMergeRequest
			// resolves target and source project ids through it and drops requests whose projects
			// are missing.
			Map<Integer, ControlPair<GitLabProject, RemoteUrls>> map = fetchMemberProjects();
			// With closed set, state=all is requested, which includes every state; otherwise only
			// opened requests are listed.
			streamFromProject("merge_requests?state=" + (closed ? "all" : "opened"), new MergeRequestCollector(this, perPage, closed, map, requests, listener));
			return new MergeRequestPage(requests, false);
		} catch (PaginationStoppedException exception) {
			return new MergeRequestPage(requests, true);
		}
	}
	
	public List<MergeRequestDiscussion> listDiscussions(@NotNull MergeRequest request, @NotNull CommitId targetTip, int perPage) throws IOException {
		final List<MergeRequestDiscussion> discussions = new ArrayList<>();
		// Discussions are addressed by the request's iid, its number within this project, not by
		// its global id.
		streamFromProject("merge_requests/" + request.getIid() + "/discussions", new DiscussionCollector(this, perPage, request, targetTip, discussions));
		return discussions;
	}
	
	/**
	 * The POST goes to this instance's project, which acts as the source. A different target
	 * project costs one extra GET to look up that project's numeric id. For example, with this
	 * project grp/fork and a target of grp/main, target_project_id is main's id; when the two
	 * projects are equal the key is left out.
	 */
	public void createMergeRequest(@NotNull GitLabProject project, @NotNull String toBranch, @NotNull String fromBranch, @NotNull String title, @Nullable String description, @Nullable Integer assigneeId) {
		JSONObject request = new JSONObject();
		if (!Objects.equals(this.project, project)) {
			request.put("target_project_id", new GitLabMergeRequests(project, connection, settings).fetchProject().getId());
		}
		request.put("source_branch", fromBranch);
		request.put("target_branch", toBranch);
		request.put("title", title);
		if (description != null) {
			request.put("description", description);
		}
		// head is sent as "<source path>:<branch>", for example "grp/fork:feature".
		request.put("head", this.project.getPathString() + ":" + fromBranch);
		request.put("base", toBranch);
		if (assigneeId != null) {
			request.put("assignee_id", assigneeId);
		}
		postToProject("merge_requests", JSONObject.class, request);
	}

	public void closeMergeRequest(@NotNull MergeRequest mergeRequest) {
		// Request URLs are built under this project and use its per-project iid, so the merge
		// request must target this project.
		Assertions.check(((GitLabProject) mergeRequest.getTargetSpec().getRemote()).equals(this.project));
		JSONObject request = new JSONObject();
		request.put("state_event", "close");
		putToProject("merge_requests/" + mergeRequest.getIid(), JSONObject.class, request);
	}

	@SneakyThrows
	public void acceptMergeRequest(@NotNull MergeRequest mergeRequest, @NotNull MergeRequestVersion version, @Nullable String mergeMessage) {
		Assertions.check(((GitLabProject) mergeRequest.getTargetSpec().getRemote()).equals(this.project));
		JSONObject request = new JSONObject();
		// The head sha of the version the caller holds is sent with the merge; a 409 answer is
		// reported as the request having changed on the server.
		request.put("sha", version.getHead().get());
		if (mergeMessage != null) {
			request.put("commit_message", mergeMessage);
		}
		try {
			putToProject("merge_requests/" + mergeRequest.getIid() + "/merge", JSONObject.class, request);
		}
		catch (RemoteApiException exception) {
			// Status codes 401, 405, 406 and 409 become DetailedIOExceptions with a title and a
			// hint; any other code rethrows the original exception unchanged.
			int statusCode = exception.getStatusCode();
			if (statusCode == 405) {
				throw new DetailedIOException("Branch cannot be merged", "There are some conflicts which can\'t be merged automatically.");
			}
			else if (statusCode == 406) {
				throw new DetailedIOException("Merge request is already merged or closed", "Refresh local GitLab information.");
			}
			else if (statusCode == 409) {
				throw new DetailedIOException("Merge request has been changed on the server", "Get rid of the Merge Request\'s Local Date, refetch the Merge Request and try again.");
			}
			else if (statusCode == 401) {
				throw new DetailedIOException("No permissions", "You don\'t have permissions to accept this merge request.");
			}
			else {
				throw exception;
			}
		}
	}

	public void addComment(@NotNull MergeRequest mergeRequest, final @NotNull String comment) {
		// Posting to discussions starts a new thread, which replyToDiscussion can later answer by
		// the thread's id.
		Assertions.check(((GitLabProject) mergeRequest.getTargetSpec().getRemote()).equals(this.project));
		JSONObject request = new JSONObject();
		request.put("body", comment);
		postToProject("merge_requests/" + mergeRequest.getIid() + "/discussions", JSONObject.class, request);
	}

	public void addInlineComment(@NotNull MergeRequest mergeRequest, @NotNull MergeRequestVersion headVersion, @NotNull CommitLocation location, @NotNull String body) {
		Assertions.check(((GitLabProject) mergeRequest.getTargetSpec().getRemote()).equals(this.project));
		// The merge request is read again to get its current diff_refs, because the position below
		// must name the base, start and head shas of the current diff.
		JSONObject mergeObject = (JSONObject) this.getFromProject("merge_requests/" + mergeRequest.getTag().getIid(), JSONObject.class);
		JSONObject diffRefs = (JSONObject) JsonUtils.getRequired(mergeObject, "diff_refs", JSONObject.class);
		String baseSha = (String) JsonUtils.getRequired(diffRefs, "base_sha", String.class);
		String startSha = (String) JsonUtils.getRequired(diffRefs, "start_sha", String.class);
		String headSha = (String) JsonUtils.getRequired(diffRefs, "head_sha", String.class);
		// The caller's head version is updated with the fetched shas, so it matches the position
		// sent below.
		headVersion.updateRefs(startSha, headSha, baseSha);
		JSONObject position = new JSONObject();
		position.put("base_sha", baseSha);
		position.put("start_sha", startSha);
		position.put("head_sha", headSha);
		position.put("position_type", "text");
		RepoPath filePath = location.getPath();
		int line = location.getLineNumber();
		// A comment on the old side is anchored by old_path and old_line, otherwise by new_path
		// and new_line; only one of the two pairs is sent.
		if (location.isOldSide()) {
			position.put("old_path", filePath.getNativePath());
			position.put("old_line", line + 1);
		}
		else {
			position.put("new_path", filePath.getNativePath());
			position.put("new_line", line + 1);
		}

		JSONObject request = new JSONObject();
		request.put("body", body);
		request.put("position", position);
		this.postToProject("merge_requests/" + mergeRequest.getIid() + "/discussions", JSONObject.class, request);
	}

	public void replyToDiscussion(@NotNull MergeRequest mergeRequest, @NotNull String discussionId, final @NotNull String comment) {
		Assertions.check(((GitLabProject) mergeRequest.getTargetSpec().getRemote()).equals(this.project));
		JSONObject request = new JSONObject();
		request.put("body", comment);
		// discussionId is placed in the URL exactly as given.
		this.postToProject("merge_requests/" + mergeRequest.getIid() + "/discussions/" + discussionId + "/notes", JSONObject.class, request);
	}

	public void updateNote(@NotNull MergeRequestNote note, final @NotNull String body) {
		JSONObject request = new JSONObject();
		request.put("body", body);
		// Only a MergeRequestComment carries its merge request, and the note URL needs that
		// request's iid; any other note type throws UnexpectedStateException.
		if (note instanceof MergeRequestComment) {
			MergeRequest request1 = ((MergeRequestComment)note).getMergeRequest();
			Assertions.check(((GitLabProject) request1.getTargetSpec().getRemote()).equals(this.project));
			// The note is addressed by the iid of its merge request plus the note's own numeric
			// id.
			this.putToProject("merge_requests/" + request1.getTag().getIid() + "/notes/" + note.getId().getNumber(), JSONObject.class, request);
			return;
		}
		throw new UnexpectedStateException();
	}

	public void deleteNote(@NotNull MergeRequestNote note) {
		if (note instanceof MergeRequestComment) {
			MergeRequest request = ((MergeRequestComment)note).getMergeRequest();
			Assertions.check(((GitLabProject) request.getTargetSpec().getRemote()).equals(this.project));
			this.deleteFromProject("merge_requests/" + request.getTag().getIid() + "/notes/" + note.getId().getNumber());
			return;
		}
		throw new UnexpectedStateException();
	}
	
	/**
	 * Reads one note's id, body, update time and author, lets the processor build the note, then
	 * appends it to dest and returns it. The same note id is passed for both id parameters of
	 * processComment. An unparsable update time throws an IOException from parseDate.
	 */
	MergeRequestNote parseComment(@NotNull JSONObject note, @NotNull MergeRequest mergeRequest, @NotNull CommentProcessor processor, @NotNull List<MergeRequestNote> dest) throws IOException {
		long noteId = ((Long) getRequired(note, "id", Long.class)).longValue();
		String body = (String) getRequired(note, "body", String.class);
		Date updatedAt = this.parseDate((String) getRequired(note, "updated_at", String.class));
		String authorName = (String) getRequired(note, "author/username", String.class);
		MergeRequestNote comment = processor.processComment(this.project, noteId, noteId, mergeRequest, updatedAt, authorName, body);
		dest.add(comment);
		return comment;
	}
	
	@NotNull
	private Map<Integer, ControlPair<GitLabProject, RemoteUrls>> fetchMemberProjects() throws IOException {
		Map<Integer, ControlPair<GitLabProject, RemoteUrls>> map = new HashMap<>();
		connection.stream("projects?simple=true&membership=true", new ProjectMapCollector(this, map));
		return map;
	}
	
	@Nullable
	MergeRequest parseMergeRequest(JSONObject object, Map<Integer, ControlPair<GitLabProject, RemoteUrls>> projectMap, boolean closed) throws IOException {
		long id = ((Long) getRequired(object, "id", Long.class)).longValue();
		long iid = ((Long) getRequired(object, "iid", Long.class)).longValue();
		String title = (String) getRequired(object, "title", String.class);
		String description = TextUtils.notNull((String) getOptional(object, "description", String.class));
		Date updatedAt = this.parseDate((String)getRequired(object, "updated_at", String.class));
		boolean opened = "opened".equals(getRequired(object, "state", String.class));
		if (!opened && !closed) {
			LOG.debug("Closed merge request #" + id + " encountered.");
			return null;
		}
		
		String authorName = (String) getOptional(object, "author/username", String.class);
		if (authorName == null) {
			LOG.debug("No 'author'-information found for merge request #" + id);
			return null;
		}
		
		int targetProjectId = ((Long) getRequired(object, "project_id", Long.class)).intValue();
		ControlPair<GitLabProject, RemoteUrls> target = projectMap.get(Integer.valueOf(targetProjectId));
		if (target == null) {
			LOG.debug("Merge request #" + id + ": target project #" + targetProjectId + " not found (this should not be possible).");
			return null;
		}
		// The target must be this instance's project, because the tag and the target spec below
		// are built from this.project.
		Assertions.check(Objects.equals(target.first, project));
		GitRef targetBranch = GitRef.branch((String) getRequired(object, "target_branch", String.class));
		
		RemoteUrls targetUrls = target.second;
		
		GitRef sourceBranch = GitRef.branch((String) getRequired(object, "source_branch", String.class));
		CommitId sourceObjectId = ShaUtils.parseShaIO((String) getRequired(object, "sha", String.class));
		int sourceProjectId = ((Long) getRequired(object, "source_project_id", Long.class)).intValue();
		// The source can be a different member project, such as a fork. A source outside the
		// user's memberships drops the request.
		ControlPair<GitLabProject, RemoteUrls> source = projectMap.get(sourceProjectId);
		if (source == null) {
			LOG.debug("Merge request #" + id + ": source project #" + sourceProjectId + " not found.");
			return null;
		}
		// This local variable shadows the field; the source spec uses it, while the tag and the
		// target spec use this.project.
		GitLabProject project = source.first;
		RemoteUrls sourceUrls = source.second;
		
		RepoTag requestTag = new RepoTag(this.project, iid);
		ExtendedRemoteSpec sourceSpec = new ExtendedRemoteSpec(project, sourceUrls, sourceBranch, sourceBranch, new ValueHolder(sourceObjectId));
		// The target spec gets a MergeRequestLoader bound to the tag and to this instance, while
		// the source spec holds the sha read above.
		PullRequestRef targetSpec = new PullRequestRef(this.project, targetUrls, targetBranch, targetBranch, new MergeRequestLoader(requestTag, this));
		String webUrl = (String) getOptional(object, "web_url", String.class);
		return new MergeRequest(requestTag, id, iid, targetSpec, sourceSpec, updatedAt, authorName, title, description, opened, webUrl);
	}
	
	
	/**
	 * ParseException and NumberFormatException are both turned into an IOException that quotes the
	 * input, so callers see a single failure type.
	 */
	private Date parseDate(String str) throws IOException {
		try {
			return dateFormat.parse(str);
		} catch (ParseException | NumberFormatException e) {
			throw new IOException("Could not parse date \'" + str + "\'.", e);
		}
	}
	
	/**
	 * Every request path is resolved under "projects/" plus this project's path with namespace,
	 * encoded as one segment as GitLab takes it (e.g. "projects/grp%2Fproj/merge_requests"), so all
	 * helpers address the same project.
	 */
	@NotNull
	private String projectPath(@NotNull String path) {
		final String name = URLEncoder.encode(this.project.getPathString(), StandardCharsets.UTF_8);
		// An empty path gives just "projects/<name>", with no trailing slash.
		return "projects/" + (path.isEmpty() ? name : name + "/" + path);
	}
	
	Object getFromProject(@NotNull String path, @Nullable Class clazz) {
		return this.connection.get(projectPath(path), clazz);
	}
	
	private Object putToProject(@NotNull String path, @NotNull Class clazz, @NotNull JSONObject message) {
		return this.connection.put(projectPath(path), clazz, message);
	}

	private void postToProject(@NotNull String path, @NotNull Class clazz, @NotNull JSONObject message) {
		this.connection.post(projectPath(path), clazz, message);
	}
	
	private void deleteFromProject(@NotNull String path) {
		this.connection.delete(projectPath(path));
	}
	
	private void streamFromProject(@NotNull String path, @NotNull JsonItemHandler consumer) throws IOException {
		this.connection.stream(projectPath(path), consumer);
	}
	
	@NotNull
	static GitLabProject parseProjectPath(JSONObject object) {
		// The bare project name must not contain "/"; the full namespaced path comes from
		// path_with_namespace.
		String projectName = (String) getRequired(object, "name", String.class);
		Assertions.check(!projectName.contains("/"));
		RepoPath repoPath = RepoPath.fromRelative((String) getRequired(object, "path_with_namespace", String.class));
		return new GitLabProject(repoPath);
	}
	
	@NotNull
	static RemoteUrls parseRepoUrls(JSONObject object) {
		// Both URLs are optional and are passed to RemoteUrls.parse as found, possibly null.
		return RemoteUrls.parse((String) getOptional(object, "http_url_to_repo", String.class), (String) getOptional(object, "ssh_url_to_repo", String.class));
	}
}
