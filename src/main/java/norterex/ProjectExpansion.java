/*
 * Expands a pattern and its related strings into one RemoteSpec per project, replacing %PROJECT%
 * with each project name. All specs are built in the constructor; the getters then expose the raw
 * pattern, a read-only view of the projects and the built specs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectExpansion
{
    private final String pattern;
    private final List projects;
    private final List expansions;

    public ProjectExpansion(@NotNull String pattern, @NotNull String result, @Nullable String scheme, @Nullable String dataType,
        @Nullable String host, @Nullable List projects) throws ExpansionException
    {
        this.pattern = pattern;
        this.projects = projects;
        expansions = new ArrayList<>();
        // A null list gives one spec built from the raw strings; an empty list gives no specs at
        // all.
        if (projects == null)
        {
            expansions.add(new RemoteSpec(pattern, result, scheme, dataType, host));
        }
        else
        {
            Iterator it = projects.iterator();
            while(it.hasNext())
            {
                // Each element must be a String, or the cast throws ClassCastException. Example:
                // pattern "src/%PROJECT%/x" with project "core" becomes "src/core/x", and every
                // occurrence is replaced.
                String project = (String)it.next();
                String expandedPattern = this.pattern.replace("%PROJECT%", project);
                String expandedResult = result.replace("%PROJECT%", project);
                // Optional fields that are null stay null instead of being expanded.
                String expandedScheme = scheme != null ? scheme.replace("%PROJECT%", project) : null;
                String expandedDataType = dataType != null ? dataType.replace("%PROJECT%", project) : null;
                String expandedHost = host != null ? host.replace("%PROJECT%", project) : null;
                expansions.add(new RemoteSpec(expandedPattern, expandedResult, expandedScheme, expandedDataType, expandedHost));
            }
        }
    }

    @NotNull
    public String getPattern()
    {
        return pattern;
    }

    @Nullable
    public List getProjects()
    {
        // The view wraps the caller's list, so later changes to that list show through it.
        return (projects != null ? Collections.unmodifiableList(projects) : null);
    }

    public List<RemoteSpec> getExpansions()
    {
        // The internal list itself is returned, so callers can change it.
        return expansions;
    }
}
