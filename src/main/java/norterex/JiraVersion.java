package norterex;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * A version of a JIRA project, as a fix version of an issue.
 */
public final class JiraVersion {
    private final String name;
    private final int order;

    public JiraVersion(@NotNull String name, int order) {
        this.name = name;
        this.order = order;
    }

    /**
     * The order is the version's id: JIRA numbers versions in the order they are created.
     */
    @NotNull
    static JiraVersion fromJson(@NotNull JSONObject json) {
        Object name = json.get("name");
        int order;
        try {
            order = Integer.parseInt(String.valueOf(json.get("id")));
        } catch (NumberFormatException e) {
            order = Integer.MAX_VALUE;
        }
        return new JiraVersion(name != null ? name.toString() : "", order);
    }

    @NotNull
    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public String toString() {
        return name;
    }
}
