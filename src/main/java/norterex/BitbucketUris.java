package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads Bitbucket repository URLs.
 */
final class BitbucketUris {

    private BitbucketUris() {
    }

    /**
     * The protocol the remote is accessed with: SSH for ssh:// and scp-like URLs, HTTPS otherwise.
     */
    @NotNull
    static Protocol parse(@NotNull RemoteUri remote) {
        String scheme = remote.getScheme();
        return scheme == null || "ssh".equalsIgnoreCase(scheme) ? Protocol.SSH : Protocol.HTTPS;
    }
}
