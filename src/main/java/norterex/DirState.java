package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs of a Mercurial working directory: tags, bookmarks and named branches with their heads,
 * the active bookmark and the branch and parent of the working directory.
 */
public final class DirState {

    @NotNull
    private final List tags;
    @NotNull
    private final List bookmarks;
    @NotNull
    private final List branches;
    @Nullable
    private final BookmarkRequest activeBookmark;
    @Nullable
    private final BookmarkRequest currentBranch;
    @Nullable
    private final BookmarkRequest parentBookmark;
    @NotNull
    private List namedBranches = Collections.emptyList();

    private DirState(@NotNull List tags, @NotNull List bookmarks, @NotNull List branches,
                     @Nullable BookmarkRequest activeBookmark, @Nullable BookmarkRequest currentBranch,
                     @Nullable BookmarkRequest parentBookmark) {
        this.tags = Collections.unmodifiableList(tags);
        this.bookmarks = Collections.unmodifiableList(bookmarks);
        this.branches = Collections.unmodifiableList(branches);
        this.activeBookmark = activeBookmark;
        this.currentBranch = currentBranch;
        this.parentBookmark = parentBookmark;
    }

    /**
     * Reads the refs with Mercurial's tags, bookmarks, heads and log commands.
     */
    @NotNull
    public static DirState of(@NotNull CommandExecutor session) {
        final List<String[]> parent = query(session, "log", "-r", ".", "-T", "{branch}\\0{node}\\n");
        final BookmarkRequest currentBranch = parent.isEmpty() ? null : new BookmarkRequest(parent.get(0)[0]);
        final String parentNode = parent.isEmpty() || parent.get(0).length < 2 ? null : parent.get(0)[1];

        final List tags = new ArrayList();
        for (String[] fields : query(session, "tags", "-T", "{tag}\\0{node}\\0{type}\\n")) {
            // "tip" names the newest commit, not a tag anyone set.
            if (fields.length >= 3 && !"tip".equals(fields[0])) {
                tags.add(new TagEntry(new BookmarkRequest(fields[0]), Revisions.parse(fields[1]), "local".equals(fields[2])));
            }
        }

        final List bookmarks = new ArrayList();
        BookmarkRequest activeBookmark = null;
        BookmarkRequest parentBookmark = null;
        for (String[] fields : query(session, "bookmarks", "-T", "{bookmark}\\0{node}\\0{active}\\n")) {
            if (fields.length < 3) {
                continue;
            }
            final BookmarkRequest name = new BookmarkRequest(fields[0]);
            bookmarks.add(new BookmarkEntry(name, fields[1].isEmpty() ? null : Revisions.parse(fields[1])));
            if ("True".equals(fields[2])) {
                activeBookmark = name;
            }
            if (parentBookmark == null && fields[1].equals(parentNode)) {
                parentBookmark = name;
            }
        }

        final Map<String, List> headsByBranch = new LinkedHashMap<>();
        // A branch head that is no head of the whole graph (merged elsewhere) is inactive.
        final Map<String, Set> inactiveByBranch = new HashMap<>();
        for (String[] fields : query(session, "heads", "--closed", "-T",
                "{branch}\\0{node}\\0{ifcontains(rev, revset('closed()'), 'True', 'False')}\\0{rev}"
                + "\\0{ifcontains(rev, revset('heads(all())'), 'False', 'True')}\\n")) {
            if (fields.length >= 3) {
                final CommitId head = Revisions.parse(fields[1]);
                final int revision = fields.length >= 4 ? parseRevision(fields[3]) : -1;
                headsByBranch.computeIfAbsent(fields[0], name -> new ArrayList())
                        .add(new BranchHead(head, revision, "True".equals(fields[2]), false, 0));
                if (fields.length >= 5 && "True".equals(fields[4])) {
                    inactiveByBranch.computeIfAbsent(fields[0], name -> new HashSet()).add(head);
                }
            }
        }
        final List branches = new ArrayList();
        final List namedBranches = new ArrayList();
        for (Map.Entry<String, List> entry : headsByBranch.entrySet()) {
            final BranchEntry branch = new BranchEntry(new BookmarkRequest(entry.getKey()), entry.getValue());
            branches.add(branch);
            namedBranches.add(new HgNamedBranch(branch, inactiveByBranch.getOrDefault(entry.getKey(), Collections.emptySet())));
        }

        final DirState state = new DirState(tags, bookmarks, branches, activeBookmark, currentBranch, parentBookmark);
        state.namedBranches = Collections.unmodifiableList(namedBranches);
        return state;
    }

    private static int parseRevision(@NotNull String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Runs the command and splits each output line into its NUL separated fields.
     */
    @NotNull
    private static List<String[]> query(@NotNull CommandExecutor session, @NotNull String command, @NotNull String... arguments) {
        final HgCommand hg = new HgCommand(command, session);
        for (String argument : arguments) {
            hg.addArgument(argument);
        }
        return (List<String[]>) hg.executeWithResult(reader -> {
            final List<String[]> lines = new ArrayList<>();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.isEmpty()) {
                    lines.add(line.split("\0", -1));
                }
            }
            return lines;
        });
    }

    // ---- the working directory --------------------------------------------------------------

    /**
     * The branch of the working directory.
     */
    @Nullable
    public static BookmarkRequest currentRevision(@NotNull DirState state) {
        return state.currentBranch;
    }

    /**
     * What a chooser shows first: the active bookmark, if any.
     */
    @Nullable
    public static BookmarkRequest findPreferred(@Nullable DirState state) {
        return state != null ? state.activeBookmark : null;
    }

    /**
     * What a chooser shows without an active bookmark: the branch of the working directory.
     */
    @Nullable
    public static BookmarkRequest findFallback(@Nullable DirState state) {
        return state != null ? state.currentBranch : null;
    }

    @Nullable
    public BookmarkRequest getHeadBranch() {
        return currentBranch;
    }

    @Nullable
    public BookmarkRequest getActiveBookmark() {
        return activeBookmark;
    }

    @Nullable
    public BookmarkRequest getCurrentBookmark() {
        return activeBookmark;
    }

    /**
     * The bookmark at the parent of the working directory.
     */
    @Nullable
    public BookmarkRequest getParentRevision() {
        return parentBookmark;
    }

    /**
     * Changes recorded for a branch. Mercurial's commands record none, so this is null.
     */
    @Nullable
    public DirBranch forBranch(@NotNull BookmarkRequest branch) {
        return null;
    }

    /**
     * Settings recorded for a branch. Mercurial's commands record none, so this is null.
     */
    @Nullable
    public DirSettings settingsFor(@NotNull BookmarkRequest branch) {
        return null;
    }

    // ---- refs -------------------------------------------------------------------------------

    @NotNull
    public List getTags() {
        return tags;
    }

    @NotNull
    public List getBookmarks() {
        return bookmarks;
    }

    @NotNull
    public List getBranches() {
        return branches;
    }

    /**
     * The named branches as the refs tree shows them, each a {@link BranchInfo} over the entry
     * of {@link #getBranches()}.
     */
    @NotNull
    public List getNamedBranches() {
        return namedBranches;
    }
}
