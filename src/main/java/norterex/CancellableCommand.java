/*
 * A named task whose cancel call is passed on to the given CancelHandle, and it marks that handle
 * as cancelable as soon as it is built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CancellableCommand extends TaskName {
    private final CancelHandle cancelToken;

    public CancellableCommand(@NotNull String identity, @NotNull CancelHandle token) {
        super(identity);
        this.cancelToken = token;
        this.cancelToken.setCancelable(true);
    }

    public void cancel() {
        this.cancelToken.cancel();
    }
}
