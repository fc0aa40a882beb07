package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A configured remote of a repository, a Git remote or an SVN remote, with its name and URL.
 */
public interface RefTarget extends NameSource {

    @NotNull
    RemoteUri getUrl();
}
