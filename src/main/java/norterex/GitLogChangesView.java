package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.miratra.q.gui.theme.ThemeManager;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.util.RawParseUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Changes view of a Git log window: the changes that the commit selected in the graph made, as
 * a unified diff, limited to the file selected in the Files view when there is one. The diff is
 * read with JGit on the window's loader, off the UI thread. The view registers its own actions in
 * the window's action map (the steps between the changes, the options of the Changes menu, copying
 * the changes and saving them as a patch) and opens the Conflict Solver for conflicting files.
 * The review comments of the window's hosting provider on the shown commit are drawn below their
 * lines, whose menu acts on them and adds comments.
 */
public final class GitLogChangesView implements ReloadHandler, FileSelector, MenuHandler, ChangeEventListener {
    private static final Action COPY_CHANGES = Action.create("logChangesCopy");
    private static final Action SAVE_PATCH = Action.create("logChangesSavePatch");
    /** The lines of context around a change, as git shows them. */
    private static final int DEFAULT_CONTEXT = 3;
    /** The lines of context of the compact display. */
    private static final int COMPACT_CONTEXT = 1;
    /** The preference of Show Current Line, as the compare previews keep it. */
    private static final String SHOW_LINE_KEY = "changesView.showCurrentLine";

    @NotNull
    private final RepoView view;
    @NotNull
    private final ConflictSolveHandler conflictSolvers;
    /** Opens the Index Editor of a file. */
    @NotNull
    private final IndexEditorFactory indexEditors;
    @NotNull
    private final TaskQueue loader;
    @NotNull
    private final DialogParent parent;
    /** The options of the line comparison, shared with the compare views. */
    @NotNull
    private final CompareSettings compareSettings;
    private final List<ActionBase> menuActions = new ArrayList<>();
    private final ContextListener selectionListener = () -> reload(false);
    @Nullable
    private LogWindowSelectionModel selection;
    /**
     * The Files view of the window, whose working tree file is shown while another view has the
     * focus.
     */
    @Nullable
    private Labels filesView;
    @Nullable
    private CommentsTabController comments;
    @Nullable
    private RevisionListPanel status;
    @Nullable
    private BusyIndicator busy;
    @Nullable
    private StyledText text;
    @Nullable
    private org.eclipse.swt.widgets.List fileList;
    @Nullable
    private ControlWrapper toolBar;
    @Nullable
    private ItemVisitor toolBarItems;
    @Nullable
    private Preferences compactPreferences;
    @Nullable
    private String compactKey;
    /** What is shown, null before the first load. */
    @Nullable
    private Request shown;
    /** The file selected in the Files view whose changes are shown; null for none. */
    @Nullable
    private DiffLocation shownLocation;
    /** The files of the shown changes, in the order of the diff. */
    @NotNull
    private List<String> files = Collections.emptyList();
    /** The file chosen in the view's own files list; null for all files of the commit. */
    @Nullable
    private String selectedFile;
    /** Counts the loads, so the result of an outdated load is dropped; UI thread only. */
    private int generation;
    /** The repository and the commit of the shown changes; null for the working tree. */
    @Nullable
    private FileNode shownRepository;
    @Nullable
    private CommitId shownCommit;
    /** The review comments drawn in rows below the lines of the diff, by the line; UI thread only. */
    private final Map<Integer, List<DiffLine>> lineComments = new HashMap<>();

    public GitLogChangesView(@NotNull RepoView view, @NotNull IndexEditorCompare conflictSolvers, @NotNull TaskQueue loader, @NotNull DialogParent parent,
                             @NotNull CompareSettings compareSettings) {
        this.view = view;
        this.conflictSolvers = conflictSolvers;
        this.indexEditors = conflictSolvers;
        this.loader = loader;
        this.parent = parent;
        this.compareSettings = compareSettings;
    }

    // ---- panes ----------------------------------------------------------------------------

    /** The pane of the changes: its tool bar above the diff. */
    @NotNull
    public FocusablePane createView(@NotNull String id, @NotNull FocusGroupTracker tracker) {
        return new FocusablePane(id, "Changes", tracker) {
            @NotNull
            @Override
            protected Control buildControl(@NotNull Composite composite) {
                final Composite content = new Composite(composite, SWT.NONE);
                final GridLayout layout = new GridLayout(1, false);
                layout.marginWidth = 0;
                layout.marginHeight = 0;
                layout.verticalSpacing = 0;
                content.setLayout(layout);
                toolBar = ControlWrapper.create(content);
                toolBar.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
                if (toolBarItems != null) {
                    toolBar.setContent(toolBarItems);
                }
                text = new StyledText(content, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
                text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                // Once the text is set: a new text moves the caret before its lines are laid out.
                text.addCaretListener(event -> text.getDisplay().asyncExec(GitLogChangesView.this::showCurrentLine));
                text.addPaintListener(event -> paintComments(event.gc));
                text.addListener(SWT.MenuDetect, event -> {
                    updateContextMenu();
                    addReviewItems(event.detail == SWT.MENU_KEYBOARD ? text.getLocationAtOffset(text.getCaretOffset()).y : text.toControl(event.x, event.y).y);
                });
                // a double click on a comment row opens it, as the hosting provider does
                text.addListener(SWT.MouseDoubleClick, event -> {
                    final DiffLine comment = commentRowAt(event.y);
                    if (comment != null && comments != null && shownRepository != null) {
                        comments.providerView.paintItem(GraphProvider.of(shownRepository), comment);
                    }
                });
                updateContextMenu();
                if (shown != null) {
                    reload();
                }
                return content;
            }

            @Override
            protected Set<Control> getFocusableControls() {
                return text != null ? Collections.singleton(text) : Collections.emptySet();
            }
        };
    }

    /**
     * The pane of the files the shown commit changed; choosing one limits the changes to it, until
     * the Files view selects a file.
     */
    @NotNull
    public FocusablePane createFilesView(@NotNull String id, @NotNull FocusGroupTracker tracker) {
        return new FocusablePane(id, "Files", tracker) {
            @NotNull
            @Override
            protected Control buildControl(@NotNull Composite composite) {
                fileList = new org.eclipse.swt.widgets.List(composite, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
                fileList.setItems(files.toArray(new String[0]));
                fileList.addListener(SWT.Selection, event -> {
                    final int index = fileList.getSelectionIndex();
                    selectedFile = index >= 0 && index < files.size() ? files.get(index) : null;
                    final Request current = shown;
                    if (current != null) {
                        load(current.forFile(selectedFile));
                    }
                });
                return fileList;
            }

            @Override
            protected Set<Control> getFocusableControls() {
                return fileList != null ? Collections.singleton(fileList) : Collections.emptySet();
            }
        };
    }

    /**
     * Follows the selection of the log window, and the working tree file selected in its Files
     * view: the changes of its commit are shown each time it changes. The status panel tells while
     * they are loaded, with the busy cursor of the window.
     */
    public void connect(@NotNull LogWindowSelectionModel selection, @NotNull RevisionListPanel status, @NotNull BusyCursors busyCursor,
                        @NotNull Labels filesView) {
        this.selection = selection;
        this.filesView = filesView;
        this.status = status;
        this.busy = busyCursor.createBusyIndicator(SWT.CURSOR_APPSTARTING, 200);
        selection.addListener(selectionListener);
        reload();
    }

    public void dispose() {
        if (selection != null) {
            selection.removeListener(selectionListener);
            selection = null;
        }
        // Results of loads still running are dropped.
        generation++;
        if (text != null && !text.isDisposed()) {
            text.dispose();
        }
        if (fileList != null && !fileList.isDisposed()) {
            fileList.dispose();
        }
        text = null;
        fileList = null;
        toolBar = null;
    }

    // ---- what is shown -------------------------------------------------------------------

    /** The location of the file whose changes are shown; null while no single file is shown. */
    @Nullable
    @Override
    public Object getSelectedFile() {
        return shown != null ? shownLocation : null;
    }

    /** The text settings changed: the changes are shown again. */
    @Override
    public void event(@NotNull Set changes) {
        reload();
    }

    /** Something the shown changes depend on changed: they are shown again. */
    @Override
    public void notifyChanged(@Nullable Object changed) {
        reload();
    }

    /** The items of the view's tool bar; the tool bar is rebuilt with them once it exists. */
    @Override
    public void accept(@NotNull ItemVisitor visitor) {
        toolBarItems = visitor;
        if (toolBar != null && !toolBar.getControl().isDisposed()) {
            toolBar.setContent(visitor);
        }
    }

    /**
     * Shows the changes of the selected commit, or of the working tree (its row in the graph, or a
     * file of it selected in the Files view): of the file selected in the Files view, else of the
     * file chosen in the view's own list, else of all files.
     */
    private void reload() {
        reload(true);
    }

    /**
     * @param again whether changes already shown are read again; a selection that still shows the
     *              same changes of a commit (e.g. the focus moving into this view) keeps them, with
     *              their caret and the comments drawn in them
     */
    private void reload(boolean again) {
        final LogWindowSelectionModel current = selection;
        if (current == null) {
            return;
        }
        final DiffLocation fileRow = current.getOnlyFileRow();
        // A file of the working tree selected in the Files view shows the working tree, whatever commit the graph selects.
        final Change change = fileRow != null && filesView != null && filesView.getAnchor() == LogSource.WORKING_TREE ? null : current.getPathFilter().getComparedChange();
        // A working tree file selected in the Files view, e.g. from the window's changes list.
        final DiffLocation row = fileRow == null && change == null && filesView != null
                && filesView.getAnchor() == LogSource.WORKING_TREE ? filesView.getSelectionInfo() : fileRow;
        final CommitId commitId = change != null ? change.getCommitId() : null;
        final CommitId base = change != null ? current.getPathFilter().getBaseId() : null;
        shownLocation = row;
        shownRepository = change != null ? change.getRepository() : null;
        shownCommit = commitId;
        if (change == null && (row == null || row.getSource() != LogSource.WORKING_TREE)) {
            generation++;
            if (shown != null) {
                // A load this overtakes leaves its busy state to be ended here.
                setBusy(false);
            }
            shown = null;
            apply(Collections.emptyList(), "");
            return;
        }
        final String file = row != null && row.getPath() != null ? row.getPath().getUnrootedPath() : selectedFile;
        final Path directory = change != null ? change.getRepository().getPath() : row.getRepository().getPath();
        final Request request = new Request(directory, commitId != null ? commitId.getId() : null, base != null ? base.getId() : null, file, row != null && row.getKind() == Kind.index);
        if (again || commitId == null || !request.sameAs(shown)) {
            load(request);
        }
    }

    private void load(@NotNull Request request) {
        final int loadGeneration = ++generation;
        shown = request;
        final int context = isCompact() ? COMPACT_CONTEXT : DEFAULT_CONTEXT;
        final RawTextComparator comparator = LineComparator.of(compareSettings);
        setBusy(true);
        final Display display = Display.getDefault();
        loader.execute(() -> {
            List<String> changedFiles;
            String diff;
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                changedFiles = formatChanges(request, context, comparator, out);
                diff = out.toString(StandardCharsets.UTF_8);
            } catch (IOException ex) {
                changedFiles = Collections.emptyList();
                diff = "The changes could not be read: " + ex.getMessage();
            }
            final List<String> loadedFiles = changedFiles;
            final String loadedDiff = diff;
            display.asyncExec(() -> {
                if (loadGeneration != generation) {
                    return;
                }
                setBusy(false);
                apply(loadedFiles, loadedDiff);
            });
        });
    }

    /**
     * Writes the unified diff of the request to the stream and returns the paths of all files it
     * changed. A commit is compared with the base commit, else its first parent (a root commit with the empty tree); for
     * no commit, the working tree is compared with the index, or for a file of the index side the
     * index with HEAD (the empty tree before the first commit). Lines are compared by the comparator.
     */
    @NotNull
    private static List<String> formatChanges(@NotNull Request request, int context, @NotNull RawTextComparator comparator, @NotNull ByteArrayOutputStream out) throws IOException {
        try (org.eclipse.jgit.lib.Repository repository = new FileRepositoryBuilder().findGitDir(request.directory.toFile()).build();
             DiffFormatter formatter = new DiffFormatter(out)) {
            formatter.setRepository(repository);
            formatter.setContext(context);
            formatter.setDiffComparator(comparator);
            formatter.setDetectRenames(true);
            final List<DiffEntry> entries;
            if (request.commitId != null) {
                try (RevWalk walk = new RevWalk(repository)) {
                    final ObjectId commitId = repository.resolve(request.commitId);
                    if (commitId == null) {
                        throw new IOException("Commit " + request.commitId + " not found.");
                    }
                    final RevCommit commit = walk.parseCommit(commitId);
                    final ObjectId parentTree = request.baseId != null ? walk.parseCommit(ObjectId.fromString(request.baseId)).getTree() : commit.getParentCount() > 0 ? walk.parseCommit(commit.getParent(0)).getTree() : null;
                    entries = formatter.scan(parentTree, commit.getTree());
                }
            } else if (request.index) {
                try (RevWalk walk = new RevWalk(repository)) {
                    final ObjectId head = repository.resolve("HEAD^{tree}");
                    entries = formatter.scan(head != null ? new CanonicalTreeParser(null, walk.getObjectReader(), head) : new EmptyTreeIterator(), new DirCacheIterator(repository.readDirCache()));
                }
            } else {
                entries = formatter.scan(new DirCacheIterator(repository.readDirCache()), new FileTreeIterator(repository));
            }
            final List<String> paths = new ArrayList<>();
            for (DiffEntry entry : entries) {
                final String path = entry.getChangeType() == DiffEntry.ChangeType.DELETE ? entry.getOldPath() : entry.getNewPath();
                paths.add(path);
                if (request.file == null || request.file.equals(path) || request.file.equals(entry.getOldPath())) {
                    formatter.format(entry);
                }
            }
            formatter.flush();
            return paths;
        }
    }

    private void apply(@NotNull List<String> changedFiles, @NotNull String diff) {
        files = changedFiles;
        if (fileList != null && !fileList.isDisposed()) {
            fileList.setItems(changedFiles.toArray(new String[0]));
            final int index = selectedFile != null ? changedFiles.indexOf(selectedFile) : -1;
            if (index >= 0) {
                fileList.select(index);
            }
        }
        if (text != null && !text.isDisposed()) {
            text.setText(diff);
            text.setStyleRanges(styleLines(diff, text.getDisplay()));
            showCurrentLine();
            showComments();
        }
    }

    /**
     * The file and its line of the new side (from 0) that each line of the shown diff shows, by
     * the line of the diff; removed lines and headers have none.
     */
    @NotNull
    private Map<Integer, CommitLocation> readLocations() {
        final Map<Integer, CommitLocation> locations = new HashMap<>();
        RepoPath path = null;
        boolean inHunk = false;
        int newLine = 0;
        for (int i = 0; text != null && i < text.getLineCount(); i++) {
            final String line = text.getLine(i);
            if (line.startsWith("diff --git ")) {
                inHunk = false;
            } else if (!inHunk && line.startsWith("+++ ")) {
                path = line.startsWith("+++ b/") ? RepoPath.fromRelative(line.substring("+++ b/".length())) : null;
            } else if (line.startsWith("@@")) {
                // "@@ -a,b +c,d @@": the new side starts at line c
                inHunk = true;
                newLine = Integer.parseInt(line.substring(line.indexOf(" +") + 2).split("[, ]")[0]) - 1;
            } else if (inHunk && path != null && (line.startsWith("+") || line.startsWith(" "))) {
                locations.put(i, new CommitLocation(path, newLine++, false));
            }
        }
        return locations;
    }

    @NotNull
    private DiffLocation locationOf(@NotNull RepoPath path) {
        return DiffLocation.create(Assertions.notNull(shownRepository), path, null, null, shownCommit, Collections.emptyList(), StatusKind.MODIFIED, "");
    }

    private int commentHeight() {
        return text != null ? text.getLineHeight() + 4 : 0;
    }

    /**
     * Takes the review comments of the window's hosting provider on the files of the shown commit,
     * each thread with its replies, and leaves rows for them below their lines.
     */
    private void showComments() {
        if (text == null || text.isDisposed()) {
            return;
        }
        for (int line : lineComments.keySet()) {
            if (line + 1 < text.getLineCount()) {
                text.setLineVerticalIndent(line + 1, 0);
            }
        }
        lineComments.clear();
        if (comments != null && shownRepository != null && shownCommit != null) {
            final Map<RepoPath, List> fileComments = new HashMap<>();
            for (Map.Entry<Integer, CommitLocation> entry : readLocations().entrySet()) {
                final CommitLocation location = entry.getValue();
                for (Object item : fileComments.computeIfAbsent(location.getPath(), path -> comments.providerView.getSubmenu(locationOf(path), DiffSide.RIGHT))) {
                    final DiffLine comment = (DiffLine) item;
                    // a reply is drawn under the first comment of its thread, at that comment's line
                    final DiffLine thread = item instanceof BaseComment && ((BaseComment) item).getParent() instanceof DiffLine ? (DiffLine) ((BaseComment) item).getParent() : comment;
                    if (thread.isActive() && thread.getLine() == location.getLineNumber()) {
                        lineComments.computeIfAbsent(entry.getKey(), line -> new ArrayList<>()).add(comment);
                    }
                }
            }
        }
        for (Map.Entry<Integer, List<DiffLine>> entry : lineComments.entrySet()) {
            text.setLineVerticalIndent(entry.getKey() + 1, entry.getValue().size() * commentHeight());
        }
        text.redraw();
    }

    /** Draws each comment, as the hosting provider paints it, in its row below its line. */
    private void paintComments(@NotNull GC gc) {
        if (comments == null || shownRepository == null || lineComments.isEmpty()) {
            return;
        }
        final int width = text.getClientArea().width;
        gc.setBackground(ThemeManager.getColor("comment.background", text.getDisplay()));
        for (Map.Entry<Integer, List<DiffLine>> entry : lineComments.entrySet()) {
            int y = text.getLinePixel(entry.getKey() + 1);
            for (DiffLine comment : entry.getValue()) {
                gc.fillRectangle(0, y, width, commentHeight());
                comments.providerView.paintCell(shownRepository, y + 2, width, comment, gc, ThemeManager.get(text.getDisplay()).getTheme());
                y += commentHeight();
            }
        }
    }

    /** The comment of the row at y (pixels of the text), null where there is none. */
    @Nullable
    private DiffLine commentRowAt(int y) {
        final int line = text.getLineIndex(y);
        final List<DiffLine> above = lineComments.get(line - 1);
        final int row = (y - text.getLinePixel(line)) / commentHeight();
        return above != null && row >= 0 && row < above.size() ? above.get(row) : null;
    }

    /**
     * Adds to the menu the actions of the comment row at y, or those of the comments of the line
     * at y (one submenu each when there are several) and the provider's action that adds a
     * comment to the line.
     */
    private void addReviewItems(int y) {
        if (comments == null || shownRepository == null || shownCommit == null || text.getCharCount() == 0) {
            return;
        }
        final GraphProvider graph = GraphProvider.of(shownRepository);
        final ActionMenuBuilder menu = new ActionMenuBuilder(false, text.getMenu());
        final DiffLine row = commentRowAt(y);
        final List<DiffLine> items = row != null ? Collections.singletonList(row) : lineComments.getOrDefault(text.getLineIndex(y), Collections.emptyList());
        for (DiffLine item : items) {
            menu.refreshEmptyState();
            final String label = ((CommentItem) item).getAuthor() + ": " + ((CommentItem) item).getBody().split("\n")[0];
            comments.providerView.handleKey(graph, item, items.size() > 1 ? menu.addSubmenu(label) : menu);
        }
        final CommitLocation location = row == null ? readLocations().get(text.getLineIndex(y)) : null;
        if (location != null) {
            menu.refreshEmptyState();
            comments.providerView.handleEdit(graph, locationOf(location.getPath()), location.getLineNumber(), menu, false);
        }
    }

    /** With Show Current Line on, the line of the caret has a background of its own. */
    private void showCurrentLine() {
        if (text == null || text.isDisposed()) {
            return;
        }
        text.setLineBackground(0, text.getLineCount(), null);
        if (compactPreferences != null && compactPreferences.getBoolean(SHOW_LINE_KEY, false)) {
            text.setLineBackground(text.getLineAtOffset(text.getCaretOffset()), 1, text.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        }
    }

    /** Added lines green, removed lines red, the headers of the changes blue. */
    @NotNull
    private static StyleRange[] styleLines(@NotNull String diff, @NotNull Display display) {
        final List<StyleRange> ranges = new ArrayList<>();
        int start = 0;
        while (start < diff.length()) {
            int end = diff.indexOf('\n', start);
            if (end < 0) {
                end = diff.length();
            }
            final Color color;
            if (diff.startsWith("@@", start)) {
                color = display.getSystemColor(SWT.COLOR_DARK_BLUE);
            } else if (diff.startsWith("+", start) && !diff.startsWith("+++", start)) {
                color = display.getSystemColor(SWT.COLOR_DARK_GREEN);
            } else if (diff.startsWith("-", start) && !diff.startsWith("---", start)) {
                color = display.getSystemColor(SWT.COLOR_DARK_RED);
            } else {
                color = null;
            }
            if (color != null && end > start) {
                ranges.add(new StyleRange(start, end - start, color, null));
            }
            start = end + 1;
        }
        return ranges.toArray(new StyleRange[0]);
    }

    private void setBusy(boolean loading) {
        if (busy != null) {
            busy.setBusy(loading);
        }
        if (status != null && !status.isDisposed()) {
            status.setText(loading ? "Loading changes..." : "");
        }
    }

    private boolean isCompact() {
        return compactPreferences != null && compactKey != null && compactPreferences.getBoolean(compactKey, false);
    }

    private void updateContextMenu() {
        if (text == null || text.isDisposed()) {
            return;
        }
        final Menu menu = new Menu(text);
        for (ActionBase action : menuActions) {
            final MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(action.getLabel());
            item.addListener(SWT.Selection, event -> action.invoke());
        }
        final Menu old = text.getMenu();
        text.setMenu(menu);
        if (old != null) {
            old.dispose();
        }
    }

    // ---- actions of the window -----------------------------------------------------------

    /** The steps to the previous and the next change of the shown diff. */
    @Override
    public void putDefaults(@NotNull ResultSink actions, @NotNull ExecutionContext channel) {
        actions.register(CompareActions.PREVIOUS_CHANGE, new ChangeStep(ActionFactory.previousChangeLabel(), -1), channel);
        actions.register(CompareActions.NEXT_CHANGE, new ChangeStep(ActionFactory.nextChangeLabel(), 1), channel);
    }

    /**
     * The compact display, which shows less context around the changes, kept in the preferences
     * under the key; and Show Current Line, kept as the compare previews keep it.
     */
    @Override
    public void putWithSetting(@NotNull String key, @NotNull Preferences preferences, @NotNull ResultSink actions, @NotNull ExecutionContext channel) {
        compactKey = key;
        compactPreferences = preferences;
        actions.register(AbstractComparePreview.compactDisplayOption, new OptionToggle(ActionFactory.compactDisplayLabel(), this::isCompact,
                compact -> preferences.putBoolean(key, compact)), channel);
        actions.register(CompareActions.SHOW_CURRENT_LINE, new OptionToggle(ActionFactory.showCurrentLineLabel(), () -> preferences.getBoolean(SHOW_LINE_KEY, false),
                show -> preferences.putBoolean(SHOW_LINE_KEY, show)), channel);
    }

    /**
     * The options of the line comparison (whitespace, case and line endings ignored or not), and
     * copying the shown changes to the clipboard.
     */
    @Override
    public void putAll(@NotNull ResultSink actions, @NotNull ExecutionContext channel) {
        actions.register(CompareActions.IGNORE_WHITESPACE, new OptionToggle(CompareLabels.ignoreAllWhitespace(), () -> compareSettings.getWhitespaceIgnoreType() == WhitespaceIgnoreType.ALL,
                ignore -> compareSettings.setWhitespaceIgnoreType(ignore ? WhitespaceIgnoreType.ALL : WhitespaceIgnoreType.NONE)), channel);
        actions.register(CompareActions.IGNORE_CASE_CHANGES, new OptionToggle(CompareLabels.ignoreCaseChange(), compareSettings.getIgnoreCaseChangesOption()::getValue,
                compareSettings.getIgnoreCaseChangesOption()::setValue), channel);
        actions.register(AbstractComparePreview.ignoreLineSeparatorsOption, new OptionToggle(CompareLabels.ignoreLineEndings(), compareSettings::isIgnoreLineSeparators,
                compareSettings.getIgnoreLineSeparatorsOption()::setValue), channel);
        final ActionBase copy = new ActionBase("Copy Changes") {
            @Override
            protected void execute() {
                if (text == null || text.isDisposed() || text.getCharCount() == 0) {
                    return;
                }
                final String selected = text.getSelectionText();
                final Clipboard clipboard = new Clipboard(text.getDisplay());
                try {
                    clipboard.setContents(new Object[]{selected.isEmpty() ? text.getText() : selected}, new Transfer[]{TextTransfer.getInstance()});
                } finally {
                    clipboard.dispose();
                }
            }
        };
        actions.register(COPY_CHANGES, copy, channel);
        add(copy);
    }

    /** Saving the shown changes as a patch file, in a file dialog of the window. */
    @Override
    public void putDialogs(@NotNull DialogParent dialogParent, @NotNull ResultSink actions, @NotNull ExecutionContext channel) {
        final ActionBase save = new ActionBase("Save as Patch...") {
            @Override
            protected void execute() {
                final Shell shell = dialogParent.getShell();
                if (shell == null || text == null || text.isDisposed() || text.getCharCount() == 0) {
                    return;
                }
                final FileDialog dialog = new FileDialog(shell, SWT.SAVE);
                dialog.setText("Save as Patch");
                dialog.setFilterExtensions(new String[]{"*.patch", "*.*"});
                dialog.setOverwrite(true);
                final String fileName = dialog.open();
                if (fileName == null) {
                    return;
                }
                final Path file = Paths.get(fileName);
                try {
                    Files.write(file, text.getText().getBytes(StandardCharsets.UTF_8));
                } catch (IOException ex) {
                    Dialogs.showError("sgLogChangesSavePatchFailed", "Save as Patch", "The file " + file + " could not be written.", ex.getMessage(), false, dialogParent);
                }
            }
        };
        actions.register(SAVE_PATCH, save, channel);
        add(save);
    }

    /** Adds the action to the context menu of the changes. */
    @Override
    public void add(@NotNull ActionBase action) {
        menuActions.add(action);
        updateContextMenu();
    }

    /**
     * The Comments view whose comments Next and Previous Comment step through, and whose hosting
     * provider's comments are drawn in the changes; set by the window that shows one.
     */
    void setComments(@Nullable CommentsTabController comments) {
        this.comments = comments;
        // the comments of the shown changes follow what the hosting provider reads
        if (comments != null) {
            comments.providerView.addListener(changed -> Display.getDefault().asyncExec(this::showComments));
        }
    }

    /** Goes to the next comment of the window's Comments view; none without such a view. */
    @Nullable
    @Override
    public ActionBase getNextAction() {
        return comments != null ? new CommentStepAction(comments, true) : null;
    }

    @Nullable
    @Override
    public ActionBase getPreviousAction() {
        return comments != null ? new CommentStepAction(comments, false) : null;
    }

    /** Opens the Conflict Solver for the conflicting file, on the window's queue. */
    @Override
    public void solveConflict(@NotNull FileNode repository, @NotNull RepoPath path) {
        view.getFileTree().runTask(new ConflictSolverOperation(new DataSourceImpl(repository, path), view.getFileTree(), conflictSolvers));
    }

    /**
     * Opens the Index Editor for the file: its HEAD, Index and working tree versions side by side.
     */
    @Override
    public void openIndexEditor(@NotNull FileNode repository, @NotNull RepoPath path) {
        view.getFileTree().runTask(new IndexEditorTask(new DataSourceImpl(repository, path), indexEditors, view.getFileTree()));
    }

    /** Switches an option of the view: it is stored, and the shown changes are shown anew. */
    private final class OptionToggle extends ActionBase {
        private final BooleanSupplier value;
        private final Consumer<Boolean> store;

        OptionToggle(@NotNull String label, @NotNull BooleanSupplier value, @NotNull Consumer<Boolean> store) {
            super(label);
            this.value = value;
            this.store = store;
            setCheckable(true);
            setChecked(value.getAsBoolean());
        }

        @Override
        protected void execute() {
            final boolean on = !value.getAsBoolean();
            store.accept(on);
            setChecked(on);
            showCurrentLine();
            final Request current = shown;
            if (current != null) {
                load(current);
            }
        }
    }

    /** Compares lines with whitespace, case and line endings ignored as the compare settings ask. */
    private static final class LineComparator extends RawTextComparator {
        private final boolean ignoreWhitespace;
        private final boolean ignoreCase;
        private final boolean ignoreLineEndings;

        private LineComparator(boolean ignoreWhitespace, boolean ignoreCase, boolean ignoreLineEndings) {
            this.ignoreWhitespace = ignoreWhitespace;
            this.ignoreCase = ignoreCase;
            this.ignoreLineEndings = ignoreLineEndings;
        }

        @NotNull
        static RawTextComparator of(@NotNull CompareSettings settings) {
            final boolean ignoreWhitespace = settings.getWhitespaceIgnoreType() == WhitespaceIgnoreType.ALL;
            final boolean ignoreCase = settings.getIgnoreCaseChangesOption().getValue();
            if (!ignoreWhitespace && !ignoreCase && !settings.isIgnoreLineSeparators()) {
                return RawTextComparator.DEFAULT;
            }
            return new LineComparator(ignoreWhitespace, ignoreCase, settings.isIgnoreLineSeparators());
        }

        @Override
        public boolean equals(RawText a, int ai, RawText b, int bi) {
            return normalize(a.getString(ai)).equals(normalize(b.getString(bi)));
        }

        @Override
        protected int hashRegion(byte[] raw, int ptr, int end) {
            return normalize(RawParseUtils.decode(raw, ptr, end)).hashCode();
        }

        @NotNull
        private String normalize(@NotNull String line) {
            String result = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
            if (ignoreLineEndings && result.endsWith("\r")) {
                result = result.substring(0, result.length() - 1);
            }
            if (ignoreWhitespace) {
                result = result.replaceAll("\\s+", "");
            }
            return ignoreCase ? result.toLowerCase(Locale.ROOT) : result;
        }
    }

    /** Steps to the header of the previous or next change in the diff. */
    private final class ChangeStep extends ActionBase {
        private final int direction;

        ChangeStep(@NotNull String label, int direction) {
            super(label);
            this.direction = direction;
        }

        @Override
        protected void execute() {
            final StyledText shownText = text;
            if (shownText == null || shownText.isDisposed()) {
                return;
            }
            final int lineCount = shownText.getLineCount();
            int line = shownText.getLineAtOffset(shownText.getCaretOffset()) + direction;
            while (line >= 0 && line < lineCount) {
                if (shownText.getLine(line).startsWith("@@")) {
                    shownText.setCaretOffset(shownText.getOffsetAtLine(line));
                    shownText.setTopIndex(Math.max(0, line - 2));
                    return;
                }
                line += direction;
            }
        }
    }

    /** The changes to show: of a commit against the base (its first parent when null) (or of the working tree or, index set, of the index when null), of a file or of all. */
    private static final class Request {
        @NotNull
        final Path directory;
        @Nullable
        final String commitId;
        @Nullable
        final String baseId;
        @Nullable
        final String file;
        final boolean index;

        Request(@NotNull Path directory, @Nullable String commitId, @Nullable String baseId, @Nullable String file, boolean index) {
            this.directory = directory;
            this.commitId = commitId;
            this.baseId = baseId;
            this.file = file;
            this.index = index;
        }

        @NotNull
        Request forFile(@Nullable String otherFile) {
            return new Request(directory, commitId, baseId, otherFile, index);
        }

        boolean sameAs(@Nullable Request other) {
            return other != null && directory.equals(other.directory) && Objects.equals(commitId, other.commitId) && Objects.equals(baseId, other.baseId) && Objects.equals(file, other.file);
        }
    }
}
