/*
 * Fetches one repository from the Bitbucket Server REST API and turns the JSON answer into a
 * StashRepositoryInfo. resolve sends a GET for projects/{key}/repos/{slug} through the connection
 * and hands the answer to toInfo, which checks the slug, the project key and the clone link that
 * findCloneUrl picks. A missing piece makes toInfo return null, which resolve turns into an
 * OperationFailedException. A read failure, a non-object answer and an incomplete object each get
 * their own message.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Asks a Bitbucket Server for one repository, addressed by project key and slug.
 */
final class StashRepositoryResolver {

    @NotNull
    private final StashRepository repository;
    @NotNull
    private final StashConnection connection;

    StashRepositoryResolver(@NotNull StashRepository repository, @NotNull StashConnection connection) {
        this.repository = repository;
        this.connection = connection;
    }

    /**
     * The repository as the server knows it, with the URL to clone it over HTTP(S).
     */
    @NotNull
    public StashRepositoryInfo resolve() throws OperationFailedException {
        final Object answer;
        try {
            answer = connection.send("GET", "projects/" + repository.getOwner() + "/repos/" + repository.getName(), new JSONObject());
        }
        catch (IOException e) {
            throw new OperationFailedException("Failed to read repository " + repository.getOwner() + "/" + repository.getName() + " from Bitbucket Server.", e);
        }
        // A JSON array, a string or a null answer all fail here, so toInfo is only given an
        // object.
        if (!(answer instanceof JSONObject)) {
            throw new OperationFailedException("Bitbucket Server sent no repository " + repository.getOwner() + "/" + repository.getName() + ".");
        }
        final StashRepositoryInfo info = toInfo((JSONObject) answer);
        if (info == null) {
            throw new OperationFailedException("Bitbucket Server sent an incomplete repository " + repository.getOwner() + "/" + repository.getName() + ".");
        }
        return info;
    }

    /**
     * The repository of a JSON answer of the REST API, null when its key, slug or HTTP clone
     * link is missing.
     */
    @Nullable
    static StashRepositoryInfo toInfo(@NotNull JSONObject json) {
        final Object slug = json.get("slug");
        final Object project = json.get("project");
        // Each value must be present with the right JSON type; a slug sent as a number counts as
        // missing.
        if (!(slug instanceof String) || !(project instanceof JSONObject)) {
            return null;
        }
        final Object key = ((JSONObject) project).get("key");
        if (!(key instanceof String)) {
            return null;
        }
        final String url = findCloneUrl(json);
        if (url == null) {
            return null;
        }
        // The result is built from the key and slug in the answer, not from the fields this
        // resolver was created with.
        return new StashRepositoryInfo(new StashRepository((String) key, (String) slug), RemoteUri.parse(url));
    }

    @Nullable
    private static String findCloneUrl(@NotNull JSONObject json) {
        final Object links = json.get("links");
        if (!(links instanceof JSONObject)) {
            return null;
        }
        final Object clone = ((JSONObject) links).get("clone");
        if (!(clone instanceof JSONArray)) {
            return null;
        }
        for (Object link : (JSONArray) clone) {
            if (link instanceof JSONObject && "http".equals(((JSONObject) link).get("name"))) {
                final Object href = ((JSONObject) link).get("href");
                if (href instanceof String) {
                    return (String) href;
                }
            }
        }
        return null;
    }
}
