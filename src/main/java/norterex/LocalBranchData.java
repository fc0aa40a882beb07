package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A remote entry of a repository's configuration (a Git remote or an SVN remote) together with the
 * remote-tracking refs that its configured branches track.
 */
public final class LocalBranchData {

    /** Whether the entry can be used to sync with. */
    public enum State {
        VALID,
        /** A Git remote without fetch ref specs: its branches have no remote-tracking refs. */
        NO_FETCH_SPEC;

        public boolean isValid() {
            return this == VALID;
        }
    }

    /** The configured settings of the entry. */
    public static final class Settings {
        @NotNull
        private final RefTarget entry;

        Settings(@NotNull RefTarget entry) {
            this.entry = entry;
        }

        @NotNull
        public RemoteUri getRemoteUrl() {
            return entry.getUrl();
        }
    }

    @NotNull
    private final RefTarget entry;
    @NotNull
    private final List<GitRef> remoteRefs;

    public LocalBranchData(@NotNull RefTarget entry, @NotNull Collection<GitRef> remoteRefs) {
        this.entry = entry;
        this.remoteRefs = Collections.unmodifiableList(new ArrayList<>(remoteRefs));
    }

    @NotNull
    public String getName() {
        return entry.getName();
    }

    /** The name under which the entry is configured, e.g. "origin". */
    @NotNull
    public String getRemoteName() {
        return entry.getName();
    }

    @NotNull
    public RemoteRefName getRemote() {
        return new RemoteRefName(entry.getName());
    }

    /** The remote-tracking refs the entry's branches track. */
    @NotNull
    public List<GitRef> getRemoteRefs() {
        return remoteRefs;
    }

    @NotNull
    public State getState() {
        if (entry instanceof ExcludedRef && ((ExcludedRef) entry).getFetchRefSpecs().isEmpty()) {
            return State.NO_FETCH_SPEC;
        }
        return State.VALID;
    }

    /**
     * Whether the entry is a Git remote, whose branches are kept as remote-tracking refs that are
     * only read locally; an SVN remote's branches are written by fetching.
     */
    public boolean isReadOnly() {
        return entry instanceof ExcludedRef;
    }

    @NotNull
    public Settings getRemoteSettings() {
        return new Settings(entry);
    }

    @Override
    public String toString() {
        return entry.getName();
    }
}
