package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Bitbucket Server repositories that the remotes of a local repository point to.
 */
public final class ServerRepository implements HostedRepositoryConfig {
    @NotNull
    private final StashDetection detection;

    private ServerRepository(@NotNull StashDetection detection) {
        this.detection = detection;
    }

    /** Null when no remote points to a configured server. */
    @Nullable
    public static ServerRepository of(@Nullable StashDetection detection) {
        return detection != null ? new ServerRepository(detection) : null;
    }

    @NotNull
    public static List<StashRepository> listFor(@NotNull HostedRepositories repositories) {
        final List<StashRepository> result = new ArrayList<>();
        for (RemoteRepo remote : HostedRepositories.getRemotes(repositories)) {
            if (remote instanceof StashRepository) {
                result.add((StashRepository) remote);
            }
        }
        return result;
    }

    /** The server repositories keyed by the name of the remote pointing to them. */
    @NotNull
    public HostedRepositories getRepositories() {
        final Map<String, RemoteRepo> remotes = new LinkedHashMap<>();
        for (DetectionResult result : detection.getResults()) {
            remotes.put(result.getRef().getName(), result.getRepository());
        }
        return new HostedRepositories(remotes);
    }

    /**
     * The web address of the repository, derived from the HTTP address of its remote, e.g.
     * "https://host/context/scm/TEAM/app.git" gives "https://host/context/projects/TEAM/repos/app";
     * null for other remotes (e.g. SSH), whose web address is not known.
     */
    @Nullable
    public static String getWebUrl(@Nullable StashDetection detection, @NotNull RemoteRepo repository) {
        if (detection == null) {
            return null;
        }
        for (DetectionResult result : detection.getResults()) {
            if (!result.getRepository().equals(repository)) {
                continue;
            }
            final RemoteUri url = result.getRef().getUrl();
            final String scheme = url.getScheme();
            if (scheme == null || !scheme.toLowerCase().startsWith("http")) {
                return null;
            }
            final String text = url.toUrlString(false);
            final int scm = text.indexOf("/scm/");
            if (scm < 0) {
                return null;
            }
            return text.substring(0, scm) + "/projects/" + repository.getOwner() + "/repos/" + repository.getName();
        }
        return null;
    }
}
