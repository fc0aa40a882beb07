package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a task or processor on a commit net works with: the net, locked for the time of the call.
 */
public final class NetContext {

    @NotNull
    private final CommitNet net;

    NetContext(@NotNull CommitNet net) {
        this.net = net;
    }

    @NotNull
    public CommitNet getNet() {
        return net;
    }
}
