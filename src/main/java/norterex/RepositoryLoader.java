/*
 * Fetches one repository's JSON through the Bitbucket client and turns it into an endpoint: the
 * owner/slug id from full_name, a clone URL chosen by the API protocol, and the parent's id when
 * it parses. A malformed name or missing clone links fail with IOException; a malformed parent
 * only drops the parent id.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Loads a Bitbucket repository: its clone URL for the account's protocol and its parent, if it is
 * a fork.
 */
final class RepositoryLoader {
    @NotNull
    private final RepositoryId repository;
    @NotNull
    private final BitbucketClient client;
    @NotNull
    private final BitbucketSettings account;

    RepositoryLoader(@NotNull RepositoryId repository, @NotNull BitbucketClient client, @NotNull BitbucketSettings account) {
        this.repository = repository;
        this.client = client;
        this.account = account;
    }

    /**
     * Fails with an IOException, which is not declared, when the repository cannot be read.
     */
    @NotNull
    @SneakyThrows(IOException.class)
    RepositoryEndpoint load() {
        // The request path is repositories/<owner>/<slug>, e.g. repositories/team/repo.
        JSONObject json = client.get("repositories/" + repository.getOwnerName() + "/" + repository.getRepoSlug());
        return toEndpoint(json, client.getApi().getProtocol());
    }

    /**
     * The repository that the API describes with the JSON object.
     */
    @NotNull
    static RepositoryEndpoint toEndpoint(@NotNull JSONObject json, @NotNull Protocol protocol) throws IOException {
        RepositoryId id = toId(json.get("full_name"));
        if (id == null) {
            throw new IOException("Bitbucket returned a repository without name.");
        }
        RemoteUri url = findCloneUrl(json, protocol);
        if (url == null) {
            throw new IOException("Bitbucket returned no clone URL for " + id.getFullName() + ".");
        }
        Object parent = json.get("parent");
        // A missing parent, a non-object parent or a parent whose full_name does not parse all
        // give a null parent id, not an error.
        RepositoryId parentId = parent instanceof JSONObject ? toId(((JSONObject) parent).get("full_name")) : null;
        return new RepositoryEndpoint(id, url, parentId);
    }

    @Nullable
    private static RepositoryId toId(@Nullable Object fullName) {
        if (!(fullName instanceof String)) {
            return null;
        }
        String name = (String) fullName;
        int slash = name.indexOf('/');
        // The slash must have text on both sides: "team/repo" (slash 4, length 9) gives owner team
        // and slug repo; "/repo", "team/" and a name without a slash give null; "a/b/c" splits at
        // the first slash into a and b/c.
        return slash > 0 && slash < name.length() - 1 ? new RepositoryId(name.substring(0, slash), name.substring(slash + 1)) : null;
    }

    @Nullable
    private static RemoteUri findCloneUrl(@NotNull JSONObject json, @NotNull Protocol protocol) {
        Object links = json.get("links");
        Object clone = links instanceof JSONObject ? ((JSONObject) links).get("clone") : null;
        if (!(clone instanceof JSONArray)) {
            return null;
        }
        // Any protocol other than SSH looks for the clone link named https.
        String wanted = protocol == Protocol.SSH ? "ssh" : "https";
        RemoteUri first = null;
        for (Object o : (JSONArray) clone) {
            if (!(o instanceof JSONObject) || !(((JSONObject) o).get("href") instanceof String)) {
                continue;
            }
            RemoteUri url = RemoteUri.parse((String) ((JSONObject) o).get("href"));
            if (wanted.equals(((JSONObject) o).get("name"))) {
                return url;
            }
            // Entries without a String href are skipped; when no entry has the wanted name, the
            // first usable href wins, and null results only when none is usable.
            if (first == null) {
                first = url;
            }
        }
        return first;
    }
}
