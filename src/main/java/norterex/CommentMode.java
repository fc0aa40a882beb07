package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the hosting state of remote repositories once an operation has changed them.
 */
public interface CommentMode {

    /**
     * Used until the hosting is given its real refresher; nothing is refreshed.
     */
    CommentMode DEFAULT = remotes -> {
    };

    /**
     * @param remotes the RemoteRepo instances to refresh now
     */
    void refreshNow(@NotNull Set remotes);
}
