/*
 * Holds one commit's display data: author, optional label, name, a SvnCommitMetadata built from
 * the repository URL, timestamp and summary, and a mutable selection flag. Timestamp, URL and
 * summary are read back through that metadata, and formatting hands the name and metadata to a
 * CommitFormat.
 */
package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitEntry {
    private final ChangedPathSet owner;
    private final PersonIdent author;
    private final String label;
    private final String name;
    private final SvnCommitMetadata data;
    private boolean selected;

    public CommitEntry(long timestamp, @NotNull ChangedPathSet owner, @NotNull PersonIdent author, @Nullable String label, @Nullable String name, @NotNull RepositoryUrl kind, @NotNull String summary) {
        super();
        this.owner = owner;
        // A null name becomes the empty string, so getName and format never see null; the label is
        // kept as given and may be null.
        this.name = this.orEmpty(name);
        this.data = new SvnCommitMetadata(kind, timestamp, summary);
        this.author = author;
        this.label = label;
    }

    public long getTimestamp() {
        // The timestamp went in as the metadata's second constructor argument and is read back
        // through getRevision.
        return this.data.getRevision();
    }

    @NotNull
    public ChangedPathSet getOwner() {
        return this.owner;
    }

    @NotNull
    public PersonIdent getAuthor() {
        return this.author;
    }

    @Nullable
    public String getLabel() {
        return this.label;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public RepositoryUrl getKind() {
        return this.data.getRootUrl();
    }

    @NotNull
    public String getSummary() {
        return this.data.getPath();
    }

    @NotNull
    public String format(@NotNull CommitFormat f) {
        return f.format(this.name, this.data);
    }

    @Override
    public String toString() {
        return this.format(CommitFormat.DEFAULT);
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
