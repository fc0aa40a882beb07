/*
 * Base for links between a local repository and an anchor on a provider, with a direction;
 * equality covers all three fields, and toString shows the label, remote info, repository,
 * endpoint repository and anchor.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class ReviewLink {
    private final RemoteRepo repository;
    private final LinkDirection direction;
    private final ProviderAnchor endpoint;

    protected ReviewLink(@NotNull RemoteRepo repository, @NotNull LinkDirection direction, @NotNull ProviderAnchor endpoint) {
        this.repository = repository;
        this.direction = direction;
        this.endpoint = endpoint;
    }

    @Override
    public String toString() {
        return direction.label + " [" + endpoint.getRemoteInfo() + "] " + repository.toString() + ": " + endpoint.getRepository() + " --> " + endpoint.getAnchor();
    }

    @Override
    public final int hashCode() {
        // XOR of the three hashes, matching the fields that equals compares.
        return direction.hashCode() ^ endpoint.hashCode() ^ repository.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        // Comparing runtime classes means links of different subclasses are never equal, even with
        // the same three fields; both methods are final so subclasses keep them consistent.
        if (other == null || other.getClass() != getClass()) {
            return false;
        } else {
            ReviewLink another = (ReviewLink) other;
            return
                Objects.equals(direction, another.direction)
                && Objects.equals(endpoint, another.endpoint)
                && Objects.equals(repository, another.repository);
        }
    }

    @NotNull
    public LinkDirection getDirection() {
        return direction;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public final ProviderAnchor getEndpoint() {
        return endpoint;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public final RemoteRepo getRepository() {
        return repository;
    }
}
