package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        for (String[] fields : query(session, "heads", "--closed", "-T",
                "{branch}\\0{node}\\0{ifcontains(rev, revset('closed()'), 'True', 'False')}\\n")) {
            if (fields.length >= 3) {
                headsByBranch.computeIfAbsent(fields[0], name -> new ArrayList())
                        .add(new BranchHead(Revisions.parse(fields[1]), "True".equals(fields[2])));
            }
        }
        final List branches = new ArrayList();
        for (Map.Entry<String, List> entry : headsByBranch.entrySet()) {
            branches.add(new BranchEntry(new BookmarkRequest(entry.getKey()), entry.getValue()));
        }

        return new DirState(tags, bookmarks, branches, activeBookmark, currentBranch, parentBookmark);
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
}
