/*
 * Searches a JIRA server over its REST API. search reads the server address from the host's secret
 * store, builds a search URL from the JQL, sends it with HTTP Basic authentication from the held
 * credentials, and turns the issues of the JSON answer into JiraIssue objects. create pairs login
 * and token into JiraCredentials; host and parent are kept for callers that need the store or the
 * dialog parent.
 */
package norterex;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Access to a JIRA server through the bug tracker's connection, with an account's credentials.
 */
public final class JiraClient implements QueryProvider {

    // Issues asked for when not all are loaded.
    private static final int PAGE_SIZE = 50;
    /**
     * Limit asked for when all issues are wanted; a query with more matches still gets at most
     * this many.
     */
    private static final int MAX_RESULTS = 1000;

    @NotNull
    public static JiraClient create(@NotNull String login, @NotNull String token, @NotNull BugtrackerHost host,
                                    @NotNull DialogParent parent) {
        return new JiraClient(new JiraCredentials(login, token), host, parent);
    }

    @NotNull
    private final JiraCredentials credentials;
    @NotNull
    private final BugtrackerHost host;
    @NotNull
    private final DialogParent parent;

    private JiraClient(@NotNull JiraCredentials credentials, @NotNull BugtrackerHost host, @NotNull DialogParent parent) {
        this.credentials = credentials;
        this.host = host;
        this.parent = parent;
    }

    @NotNull
    public JiraCredentials getCredentials() {
        return credentials;
    }

    @NotNull
    public BugtrackerHost getHost() {
        return host;
    }

    @NotNull
    public DialogParent getParent() {
        return parent;
    }

    /**
     * Runs a JQL search on the server of the bug tracker ("jira.url").
     */
    @NotNull
    public List<JiraIssue> search(@NotNull String jql, boolean all) throws IOException {
        String baseUrl = host.getStore().getSecret("jira.url");
        if (baseUrl == null) {
            throw new IOException("No JIRA server configured.");
        }
        // Trailing slashes of the configured address are dropped so the path joins with a single
        // slash, e.g. a base ending in "/jira//" gives ".../jira/rest/api/2/search"; the JQL is
        // URL-encoded and only summary, status and fixVersions are asked for.
        URL url = new URL(baseUrl.replaceAll("/+$", "") + "/rest/api/2/search?jql=" + URLEncoder.encode(jql, "UTF-8")
                + "&maxResults=" + (all ? MAX_RESULTS : PAGE_SIZE) + "&fields=summary,status,fixVersions");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        String auth = credentials.getLogin() + ":" + credentials.getToken();
        // The Basic scheme sends login:token, Base64-encoded from UTF-8 bytes, with the request.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("Accept", "application/json");
        try {
            // Any status but 200 fails the search, with the server's code and message in the
            // exception.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("JIRA answered " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JSONObject response = (JSONObject) new JSONParser().parse(reader);
                List<JiraIssue> issues = new ArrayList<>();
                // An answer without an issues array gives an empty list rather than an error.
                JSONArray found = (JSONArray) response.get("issues");
                if (found != null) {
                    for (Object o : found) {
                        issues.add(JiraIssue.fromJson((JSONObject) o));
                    }
                }
                return issues;
            }
        } catch (ParseException | ClassCastException e) {
            throw new IOException("Invalid JIRA response: " + e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }
}
