/*
 * Holds the merged, read-only state of one submodule as built by SubmoduleConfig.load; modified is
 * tri-state, with null meaning unknown.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class SubmoduleInfo implements Submodule {

    private final RepoPath path;
    private final String url;
    private final String configUrl;
    private final boolean initialized;
    private final boolean active;
    private final String ignore;
    private final Boolean modified;

    public SubmoduleInfo(RepoPath path, String url, boolean initialized, boolean active, String configUrl, String ignore, Boolean modified) {
        // Active requires initialized, and SubmoduleConfig.load satisfies this because it sets
        // active true only on configured drafts and passes configured as initialized.
        Assertions.check(!active || initialized);
        this.path = path;
        this.url = url;
        this.initialized = initialized;
        this.active = active;
        this.configUrl = configUrl;
        this.ignore = ignore;
        this.modified = modified;
    }

    @Override
    public RepoPath getPath() {
        return path;
    }

    @Override
    public String getUrl() {
        // Comes from .gitmodules, so it is null for a submodule known only from config, whose URL
        // is in getConfigUrl.
        return url;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isActive() {
        return active;
    }

    @Nullable
    public String getIgnore() {
        return ignore;
    }

    public Boolean getModified() {
        return modified;
    }

    @Nullable
    public String getConfigUrl() {
        return configUrl;
    }

}
