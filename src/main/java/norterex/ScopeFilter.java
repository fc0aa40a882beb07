/*
 * Log filter holding a collection of path scopes and a flag that says whether defaults are
 * included; LogUpdater reads both to decide whether to rebuild.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class ScopeFilter implements LogFilter {
    /**
     * Covers the whole repository with a single change of every kind at the root path, with
     * defaults included.
     */
    protected static final ScopeFilter ALL_SCOPES = new ScopeFilter(
            Collections
                    .singleton(new PathChange(RepoPath.ROOT, ChangeKind.ALL)),
            true);

    final Collection scopes;
    final boolean includeDefaults;

    protected ScopeFilter(@NotNull Collection p_scopes, boolean p_includeDefaults) {
        // p_scopes cannot be null
        scopes = p_scopes;
        includeDefaults = p_includeDefaults;
    }
}
