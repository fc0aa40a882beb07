/*
 * Holds one issue of a JIRA search answer: fromJson pulls key, summary, status name and fix
 * versions out of the issue's JSON object, filling gaps with defaults, and the constructor freezes
 * them. Instances do not change after construction.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A JIRA issue as found by a search: key, summary, status and fix versions.
 */
public final class JiraIssue {
    private final String key;
    private final String summary;
    @Nullable
    private final String status;
    private final List versions;

    public JiraIssue(@NotNull String key, @NotNull String summary, @Nullable String status, @NotNull List versions) {
        this.key = key;
        this.summary = summary;
        this.status = status;
        // Copying before wrapping keeps later changes to the caller's list from showing through
        // getVersions, which returns this read-only list.
        this.versions = Collections.unmodifiableList(new ArrayList(versions));
    }

    /**
     * Reads an issue of the search answer of JIRA's REST API.
     */
    @NotNull
    public static JiraIssue fromJson(@NotNull JSONObject json) {
        // A missing key becomes the text "null", as String.valueOf does with a null value.
        String key = String.valueOf(json.get("key"));
        JSONObject fields = (JSONObject) json.get("fields");
        String summary = "";
        String status = null;
        List versions = new ArrayList();
        // Without a fields object the issue keeps an empty summary, no status and no versions.
        if (fields != null) {
            Object summaryValue = fields.get("summary");
            summary = summaryValue != null ? summaryValue.toString() : "";
            JSONObject statusValue = (JSONObject) fields.get("status");
            // Status stays null unless the status object and its name are both present.
            if (statusValue != null && statusValue.get("name") != null) {
                status = statusValue.get("name").toString();
            }
            JSONArray fixVersions = (JSONArray) fields.get("fixVersions");
            if (fixVersions != null) {
                for (Object version : fixVersions) {
                    // Each fix version is read by JiraVersion.fromJson; a non-object entry throws
                    // ClassCastException, which JiraClient.search reports as an invalid answer.
                    versions.add(JiraVersion.fromJson((JSONObject) version));
                }
            }
        }
        return new JiraIssue(key, summary, status, versions);
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public String getSummary() {
        return summary;
    }

    @Nullable
    public String getStatus() {
        return status;
    }

    /**
     * The fix versions (JiraVersion) in the order JIRA lists them.
     */
    @NotNull
    public List getVersions() {
        return versions;
    }

    @Override
    public String toString() {
        return key + " " + summary;
    }
}
