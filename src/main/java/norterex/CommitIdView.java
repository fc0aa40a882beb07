/*
 * Presents a CommitId as a CommitIdentity. The full name is the wrapped full ID. The short name
 * and abbreviated ID both come from CommitIdFormat.shorten, so both follow core.shortShaLength.
 * Equality and hashing delegate to the wrapped ID, so two views of equal IDs are interchangeable
 * as keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommitIdView
implements CommitIdentity {
    private final CommitId commitId;

    public CommitIdView(@NotNull CommitId commitId) {
        this.commitId = commitId;
    }

    @Override
    @NotNull
    public String getFullName() {
        return this.commitId.getFullId();
    }

    @Override
    @NotNull
    public String getShortName() {
        return CommitIdFormat.shorten(this.commitId);
    }

    @Override
    public String toString() {
        return this.commitId.toString();
    }

    @Override
    @NotNull
    public String getAbbreviatedId() {
        return CommitIdFormat.shorten(this.commitId);
    }

    public int hashCode() {
        return this.commitId.hashCode();
    }

    public boolean equals(Object object) {
        // The class is final, so this exact-class check admits only other CommitIdView instances.
        if (object == null || object.getClass() != this.getClass()) {
            return false;
        }
        CommitIdView commitIdView = (CommitIdView)object;
        return this.commitId.equals(commitIdView.commitId);
    }

    public CommitId getCommitId() {
        return this.commitId;
    }
}
