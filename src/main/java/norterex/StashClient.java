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
     * The open pull requests of the repository, read page by page, as the server describes them.
     */
    @NotNull
    public List<JSONObject> listOpenPullRequests() throws IOException {
        final List<JSONObject> result = new ArrayList<>();
        long start = 0;
        while (true) {
            final Object page = connection.get("projects/" + repository.getOwner() + "/repos/" + repository.getRepoSlug() + "/pull-requests?state=OPEN&start=" + start);
            if (!(page instanceof JSONObject)) {
                throw new IOException("Bitbucket Server answered no page of pull requests.");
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
