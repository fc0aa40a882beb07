package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The session of a repository tab: the places where notices appear. It hands out named
 * registrations of places that the tab releases when it closes.
 */
public interface SessionStore extends AppContext.Notices, SignerFactoryProvider {

    @NotNull
    default NoticePlace getCallback(@NotNull String name) {
        return register(name);
    }
}
