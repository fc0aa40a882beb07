/*
 * Base for a provider's pull-request-like item. Subclasses supply the source repository spec, the
 * target ref, remote info, text fields and date. From those values, an optional key and the
 * subclass's extra state, this class derives the sequence number, value equality and the hash.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProviderAnchor
{
    /**
     * May be null; it takes part in equals and hashCode alongside the getters' values.
     */
    private final String key;

    @NotNull
    public abstract ExtendedRemoteSpec getRepository();

    @NotNull
    public abstract PullRequestRef getAnchor();

    @NotNull
    public abstract RepoTag getRemoteInfo();

    @NotNull
    public abstract String getTitle();

    @NotNull
    public abstract String getSubject();

    @NotNull
    public abstract Date getDate();

    @Nullable
    public abstract String getNote();

    /**
     * Must hash only what matchesExtra compares, so that equal objects still get equal hashes.
     */
    protected abstract int computeHashExtra();

    /**
     * Called by equals only after the classes are identical and every common field matched, so
     * other always has this object's class.
     */
    protected abstract boolean matchesExtra(ProviderAnchor other);

    protected ProviderAnchor(@Nullable String key)
    {
        this.key = key;
    }

    /**
     * XORs the hashes of all common fields with the extra hash; note and key count as 0 when null,
     * while the other getters are declared non-null and are dereferenced directly.
     */
    @Override
    public final int hashCode()
    {
        ExtendedRemoteSpec ext = this.getRepository();
        PullRequestRef anchor = this.getAnchor();
        RepoTag remote = this.getRemoteInfo();
        String title = this.getTitle();
        String subject = this.getSubject();
        Date date = this.getDate();
        String note = this.getNote();
        int extra = this.computeHashExtra();
        return ext.hashCode() ^ anchor.hashCode() ^ remote.hashCode() ^ title.hashCode() ^ subject.hashCode() ^ date.hashCode() ^ (note != null ? note.hashCode() : 0) ^ (this.key != null ? this.key.hashCode() : 0) ^ extra;
    }

    @Override
    public final boolean equals(Object obj)
    {
        // An exact class match rather than instanceof, so anchors of different subclasses are
        // never equal even with identical fields, which keeps equals symmetric.
        if (obj != null && obj.getClass() == this.getClass())
        {
            ExtendedRemoteSpec ext1 = this.getRepository();
            PullRequestRef anchor1 = this.getAnchor();
            RepoTag remote1 = this.getRemoteInfo();
            String title1 = this.getTitle();
            String subject1 = this.getSubject();
            Date date1 = this.getDate();
            String note1 = this.getNote();
            ProviderAnchor providerAnchor = (ProviderAnchor) obj;
            ExtendedRemoteSpec ext2 = providerAnchor.getRepository();
            PullRequestRef anchor2 = providerAnchor.getAnchor();
            RepoTag remote2 = providerAnchor.getRemoteInfo();
            String title2 = providerAnchor.getTitle();
            String subject2 = providerAnchor.getSubject();
            Date date2 = providerAnchor.getDate();
            String note2 = providerAnchor.getNote();
            return Objects.equals(ext1, ext2) && Objects.equals(anchor1, anchor2) && Objects.equals(remote1, remote2) && Objects.equals(title1, title2) && Objects.equals(subject1, subject2) && Objects.equals(date1, date2) && Objects.equals(note1, note2) && Objects.equals(this.key, providerAnchor.key) && this.matchesExtra(providerAnchor);
        }
        else
        {
            return false;
        }
    }

    public final long getSequence()
    {

        // The sequence is the remote info's number, e.g. the 42 that FetchRemoteOperation shows as
        // "#42" in its commit message.
        return this.getRemoteInfo().getNumber();
    }

    @Nullable
    public String getKey()
    {
        return this.key;
    }

    /**
     * The web page of the item; null where the server sent none (PullRequest overrides it).
     */
    @Nullable
    public String getUrl()
    {
        return null;
    }
}
