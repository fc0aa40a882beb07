package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import lombok.SneakyThrows;

/**
 * The Bitbucket Server API calls for the comments and tasks of one repository's pull requests.
 */
public final class StashClient {
    private final StashRepository repository;
    private final StashConnection connection;

    public StashClient(@NotNull StashRepository repository, @NotNull StashConnection connection) {
        this.repository = repository;
        this.connection = connection;
    }

    /**
     * Adds a comment to the pull request, placed on a line of a file when a location is given.
     */
    @SneakyThrows(IOException.class)
    public void addComment(@NotNull String text, @Nullable CommitLocation location, long pullRequestId) {
        final JSONObject body = new JSONObject();
        body.put("text", text);
        if (location != null) {
            final JSONObject anchor = new JSONObject();
            anchor.put("path", location.getPath().getNativePath());
            // Bitbucket Server counts lines from 1; the comment goes on the new side of the file.
            anchor.put("line", location.getLineNumber() + 1);
            anchor.put("fileType", "TO");
            body.put("anchor", anchor);
        }
        connection.send("POST", "projects/" + repository.getOwner() + "/repos/" + repository.getRepoSlug() + "/pull-requests/" + pullRequestId + "/comments", body);
    }

    /**
     * Adds a task with the given text to the comment.
     */
    @SneakyThrows(IOException.class)
    public void createTask(@NotNull StashComment comment, @NotNull String text) {
        connection.send("POST", "tasks", taskBody(comment, text));
    }

    /**
     * Adds a task to the comment that carries the comment's own text.
     */
    @SneakyThrows(IOException.class)
    public void createSimpleTask(@NotNull StashComment comment) {
        connection.send("POST", "tasks", taskBody(comment, comment.getBody()));
    }

    /**
     * Resolves the task with the comment's id, storing the given text with it.
     */
    @SneakyThrows(IOException.class)
    public void closeTask(@NotNull StashComment task, @NotNull String text) {
        final JSONObject body = new JSONObject();
        body.put("id", task.getId().getNumber());
        body.put("state", "RESOLVED");
        body.put("text", text);
        connection.send("PUT", "tasks/" + task.getId().getNumber(), body);
    }

    /**
     * Puts a comment with the text on the pull request item, on a line of a file when a location
     * is given.
     */
    public void put(@NotNull String text, @Nullable CommitLocation location, @NotNull StashItem item) {
        addComment(text, location, item.getKey());
    }

    /**
     * Makes the user a watcher of the pull request item, so that the user is told of its replies.
     */
    @SneakyThrows(IOException.class)
    public void add(@NotNull StashItem item) {
        connection.send("POST", "projects/" + repository.getOwner() + "/repos/" + repository.getRepoSlug() + "/pull-requests/" + item.getKey() + "/watch", new JSONObject());
    }

    /**
     * The open pull requests of the repository, with the closed ones (declined or merged) too if
     * asked, read page by page, as the server describes them.
     */
    @NotNull
    public List<JSONObject> listPullRequests(boolean closedToo) throws IOException {
        return listAll("projects/" + repository.getOwner() + "/repos/" + repository.getRepoSlug() + "/pull-requests?state=" + (closedToo ? "ALL" : "OPEN"));
    }

    /**
     * The comments of the pull request with their replies ("comments"), as its activities name
     * them; a comment on a line of a file has the activity's "commentAnchor" set as "anchor".
     */
    @NotNull
    public List<JSONObject> listComments(long pullRequestId) throws IOException {
        final List<JSONObject> comments = new ArrayList<>();
        for (JSONObject activity : listAll("projects/" + repository.getOwner() + "/repos/" + repository.getRepoSlug() + "/pull-requests/" + pullRequestId + "/activities?")) {
            if ("COMMENTED".equals(activity.get("action")) && activity.get("comment") instanceof JSONObject) {
                final JSONObject comment = (JSONObject) activity.get("comment");
                if (activity.get("commentAnchor") instanceof JSONObject && comment.get("anchor") == null) {
                    comment.put("anchor", activity.get("commentAnchor"));
                }
                comments.add(comment);
            }
        }
        return comments;
    }

    /**
     * Opens a pull request from the branch of this repository to the branch of the target
     * repository.
     */
    public void createPullRequest(@NotNull StashRepository target, @NotNull String toBranch, @NotNull String fromBranch, @NotNull String title,
                                  @Nullable String description) throws IOException {
        final JSONObject body = new JSONObject();
        body.put("title", title);
        if (description != null) {
            body.put("description", description);
        }
        body.put("fromRef", ref(repository, fromBranch));
        body.put("toRef", ref(target, toBranch));
        connection.send("POST", "projects/" + target.getOwner() + "/repos/" + target.getRepoSlug() + "/pull-requests", body);
    }

    @NotNull
    private static JSONObject ref(@NotNull StashRepository repository, @NotNull String branch) {
        final JSONObject project = new JSONObject();
        project.put("key", repository.getOwner());
        final JSONObject repo = new JSONObject();
        repo.put("slug", repository.getRepoSlug());
        repo.put("project", project);
        final JSONObject ref = new JSONObject();
        ref.put("id", "refs/heads/" + branch);
        ref.put("repository", repo);
        return ref;
    }

    /** The values of all pages of the list at the path (which ends in its query or "?"). */
    @NotNull
    private List<JSONObject> listAll(@NotNull String path) throws IOException {
        final List<JSONObject> result = new ArrayList<>();
        long start = 0;
        while (true) {
            final Object page = connection.get(path + (path.endsWith("?") ? "" : "&") + "start=" + start);
            if (!(page instanceof JSONObject)) {
                throw new IOException("Bitbucket Server answered no page for " + path + ".");
            }
            final Object values = ((JSONObject) page).get("values");
            if (values instanceof JSONArray) {
                for (Object value : (JSONArray) values) {
                    if (value instanceof JSONObject) {
                        result.add((JSONObject) value);
                    }
                }
            }
            final Object next = ((JSONObject) page).get("nextPageStart");
            if (Boolean.TRUE.equals(((JSONObject) page).get("isLastPage")) || !(next instanceof Number)) {
                return result;
            }
            start = ((Number) next).longValue();
        }
    }

    @NotNull
    private static JSONObject taskBody(@NotNull StashComment comment, @NotNull String text) {
        final JSONObject anchor = new JSONObject();
        anchor.put("id", comment.getId().getNumber());
        anchor.put("type", "COMMENT");
        final JSONObject body = new JSONObject();
        body.put("anchor", anchor);
        body.put("text", text);
        return body;
    }
}
