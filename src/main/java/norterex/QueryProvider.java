package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the issues of a bug tracker query.
 */
public interface QueryProvider {

    /**
     * The issues (JiraIssue) the JQL query finds: the first page only, or all of them.
     */
    @NotNull
    List search(@NotNull String jql, boolean all) throws IOException;
}
