package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git remote as read from the repository config: its name, fetch and push URLs, fetch and push
 * ref specs, mirror flag and the id this program stored for it.
 */
public final class ExcludedRef implements RefTarget {
    private final String name;
    private final RemoteUri url;
    private final RemoteUri pushUrl;
    private final List fetchRefSpecs;
    private final List pushRefSpecs;
    private final boolean mirror;
    private final String remoteId;

    public ExcludedRef(@NotNull String name, @NotNull RemoteUri url, @Nullable RemoteUri pushUrl,
                       @NotNull List fetchRefSpecs, @NotNull List pushRefSpecs, boolean mirror,
                       @Nullable String remoteId) {
        this.name = name;
        this.url = url;
        this.pushUrl = pushUrl;
        this.fetchRefSpecs = fetchRefSpecs;
        this.pushRefSpecs = pushRefSpecs;
        this.mirror = mirror;
        this.remoteId = remoteId;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    @NotNull
    public RemoteUri getUrl() {
        return url;
    }

    /**
     * The remote's pushurl, or null when pushing uses the fetch URL.
     */
    @Nullable
    public RemoteUri getPushUrl() {
        return pushUrl;
    }

    /**
     * FetchRefSpec list of remote.name.fetch.
     */
    @NotNull
    public List getFetchRefSpecs() {
        return Collections.unmodifiableList(fetchRefSpecs);
    }

    /**
     * FetchRefSpec list of remote.name.push.
     */
    @NotNull
    public List getPushRefSpecs() {
        return Collections.unmodifiableList(pushRefSpecs);
    }

    public boolean isMirror() {
        return mirror;
    }

    @Nullable
    public String getRemoteId() {
        return remoteId;
    }

    /**
     * Whether this is the "origin" remote, the one used when no other is chosen.
     */
    public boolean isDefault() {
        return "origin".equals(name);
    }

    @Override
    public String toString() {
        return name + " (" + url + ")";
    }
}
