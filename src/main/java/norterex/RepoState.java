/*
 * Parses the working-directory state printed by an sgwtstate command into an immutable snapshot.
 * The snapshot holds the heads, merge parent and common ancestor, working and tip revisions,
 * branch, bookmark, the operation in progress and any unresolved files. The output is a fixed
 * sequence of keyed fields read strictly in order. An unresolved section appears only while
 * merging, and extra fields appear only in the rebasing state. An unknown state name fails the
 * read with IOException. NONE stands in for repositories that have no such state.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoState {

    @SuppressWarnings("unchecked")
    public static RepoState read(@NotNull CommandExecutor executor) {
        HgCommand cmd = new HgCommand("sgwtstate", executor);
        cmd.addExtensionConfig("sgwtstate");
        // Created outside the reader lambda and filled inside it; its first element becomes the
        // working parent.
        List heads = new ArrayList();
        return (RepoState) cmd.executeWithResult(reader -> {
            // Each value follows its key, and the keys must arrive in exactly this order; heads
            // comes first as a count followed by that many head entries.
            reader.expect("heads", true);
            int headCount = reader.readInt();

            for(int i = 0; i < headCount; ++i) {
                reader.expect("head", true);
                heads.add(reader.readRevision());
            }

            reader.expect("mergeparent", true);
            CommitId mergeParent = reader.readRevision();
            reader.expect("commonancestor", true);
            CommitId commonAncestor = reader.readRevision();
            reader.expect("headrev", true);
            int workingRev = reader.readInt();
            reader.expect("tip", true);
            CommitId tip = reader.readRevision();
            reader.expect("tiprev", true);
            int tipRev = reader.readInt();
            reader.expect("branch", true);
            BookmarkRequest branch = new BookmarkRequest(reader.readString());
            reader.expect("bookmark", true);
            String bookmarkName = reader.readString();
            // The branch is always wrapped, even when its string is empty, while a blank bookmark
            // name becomes null, meaning no active bookmark.
            BookmarkRequest bookmark = StringHelpers.isBlank(bookmarkName) ? null : new BookmarkRequest(bookmarkName);
            reader.expect("mergestate", true);
            boolean merging = reader.readBoolean();
            List unresolved = new ArrayList();
            // The unresolved section is present only when mergestate is true; each entry is four
            // strings (path, base, local, other), and an empty string means absent, so a, "", b, c
            // gives a null base.
            if(merging) {
                reader.expect("unresolved", true);
                int unresolvedCount = reader.readInt();

                for(int i = 0; i < unresolvedCount; ++i) {
                    String path = reader.readString();
                    String basePath = StringHelpers.emptyToNull(reader.readString());
                    String localPath = StringHelpers.emptyToNull(reader.readString());
                    String otherPath = StringHelpers.emptyToNull(reader.readString());
                    unresolved.add(new UnresolvedEntry(RepoPath.fromRelative(path), basePath != null ? RepoPath.fromRelative(basePath) : null, localPath != null ? RepoPath.fromRelative(localPath) : null, otherPath != null ? RepoPath.fromRelative(otherPath) : null));
                }
            }

            reader.expect("state", true);
            RebaseInfo rebaseInfo = null;
            String state = reader.readString();
            MergeMode mode;
            // Only rebasing carries extra fields; the other states go straight to building the
            // result.
            switch(state) {
                case "normal":
                    mode = MergeMode.Normal;
                    break;
                case "merging":
                    mode = MergeMode.Merging;
                    break;
                case "grafting":
                    mode = MergeMode.Grafting;
                    break;
                case "rebasing":
                    mode = MergeMode.Rebasing;
                    reader.expect("wdparent", true);
                    CommitId wdParent = reader.readRevision();
                    reader.expect("wdparentrev", true);
                    // The revision numbers are read only to move past them and are then dropped;
                    // only the ids are kept.
                    reader.readInt();
                    reader.expect("target", true);
                    CommitId target = reader.readRevision();
                    reader.expect("targetrev", true);
                    reader.readInt();
                    // If either id is missing no RebaseInfo is made, so getRebaseInfo can be null
                    // even while the mode is Rebasing.
                    rebaseInfo = wdParent != null && target != null ? new RebaseInfo(wdParent, target) : null;
                    break;
                default:
                    // Any other state name aborts the read instead of defaulting to Normal.
                    throw new IOException("Unknown mode \'" + state + "\'");
            }

            // The first listed head becomes the working parent; an empty head list gives null,
            // which LocalHgRepository.getHead passes on.
            CommitId workingParent = heads.size() > 0 ? (CommitId) heads.get(0) : null;
            return new RepoState(workingParent, workingRev, tip, tipRev, mergeParent, commonAncestor, branch, bookmark, mode, rebaseInfo, unresolved);
        });
    }

    /**
     * The state of a repository without a Mercurial working state, e.g. a Git repository: no
     * parents, no tip, no branch or bookmark, not merging and nothing unresolved.
     */
    public static final RepoState NONE = new RepoState(null, -1, null, -1, null, null, null, null, MergeMode.Normal, null, Collections.emptyList());

    /**
     * workingRev and tipRev are revision numbers, -1 in NONE; the CommitId and BookmarkRequest
     * fields may be null.
     */
    private final CommitId workingParent;
    private final int workingRev;
    private final CommitId tip;
    private final int tipRev;
    private final CommitId mergeParent;
    private final CommitId commonAncestor;
    private final BookmarkRequest branch;
    private final BookmarkRequest bookmark;
    private final MergeMode mode;
    private final RebaseInfo rebaseInfo;
    private final List unresolved;

    private RepoState(@Nullable CommitId workingParent, int workingRev, @Nullable CommitId tip, int tipRev, @Nullable CommitId mergeParent, @Nullable CommitId commonAncestor, @Nullable BookmarkRequest branch, @Nullable BookmarkRequest bookmark, @NotNull MergeMode mode, @Nullable RebaseInfo rebaseInfo, @NotNull List unresolved) {
        this.workingParent = workingParent;
        this.workingRev = workingRev;
        this.tip = tip;
        this.tipRev = tipRev;
        this.mergeParent = mergeParent;
        this.commonAncestor = commonAncestor;
        this.branch = branch;
        this.bookmark = bookmark;
        this.mode = mode;
        this.rebaseInfo = rebaseInfo;
        this.unresolved = unresolved;
    }

    @Nullable
    public CommitId getWorkingParent() {
        return this.workingParent;
    }

    public int getWorkingRev() {
        return this.workingRev;
    }

    @Nullable
    public CommitId getTip() {
        return this.tip;
    }

    @Nullable
    public CommitId getMergeParent() {
        return this.mergeParent;
    }

    @Nullable
    public CommitId getCommonAncestor() {
        return this.commonAncestor;
    }

    @Nullable
    public BookmarkRequest getBranch() {
        return this.branch;
    }

    @Nullable
    public BookmarkRequest getBookmark() {
        return this.bookmark;
    }

    @NotNull
    public MergeMode getMode() {
        MergeMode mode = this.mode;
        // read always supplies a mode and NONE uses Normal, so this check only guards the @NotNull
        // contract.
        if(mode == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }

        return mode;
    }

    @Nullable
    public RebaseInfo getRebaseInfo() {
        return this.rebaseInfo;
    }

    @NotNull
    public List getUnresolved() {
        // A read-only view over the parsed list; it is empty for NONE and whenever the state was
        // not merging.
        return Collections.unmodifiableList(this.unresolved);
    }
}
