package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Conversions between Git remote URIs and Subversion URLs.
 */
public final class SvnUrls {

    private SvnUrls() {
    }

    /**
     * The Subversion URL of the URI; a local path becomes a "file:" URL.
     */
    @NotNull
    public static RepositoryUrl fromRemoteUri(@NotNull RemoteUri uri) throws OperationFailedException {
        try {
            return RepositoryUrl.of(uri.toUrlString(true));
        } catch (BindingFormatException e) {
            throw new OperationFailedException("Invalid Subversion URL: " + uri.toDisplayString(false), e);
        }
    }
}
