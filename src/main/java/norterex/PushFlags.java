package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses how a push may change the remote's branches.
 */
final class PushFlags {

    private PushFlags() {
    }

    /**
     * With force allowed the remote branches are overwritten, otherwise only fast-forwarded.
     */
    @NotNull
    static PushMode of(boolean force) {
        return force ? PushMode.overwrite : PushMode.off;
    }
}
