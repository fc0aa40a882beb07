/*
 * Shows a file's revision history and a line-by-line blame side by side in a horizontal split.
 * open computes the blame on the calling thread, using HEAD when no commit is given, and then
 * hands the result to show on the UI thread. show refills both tables, selects the commit and the
 * line, records the file as current and moves the blame model there. Choosing a history row opens
 * that revision's path and commit again through the context's background runner, so the current
 * and revisions fields link the two tables.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame panel of the DeepGit window: the file's history (its revisions, newest first) beside
 * the blame of the chosen version. Opening a file moves the blame position to it; choosing a
 * revision of the history blames the file as it was there.
 */
final class DeepGitBlameController implements BlameController {
    final DeepGitView view;
    @NotNull
    final DeepGitModel model;
    /**
     * Either the model passed to the constructor or a new one; show moves its selection after each
     * blame.
     */
    @NotNull
    private final BlameModel blameModel;
    @NotNull
    private final DialogParent viewContext;
    @NotNull
    private final DeepGitContext context;
    /**
     * Null before createControl and after dispose; show returns early while it is null or
     * disposed.
     */
    @Nullable
    private Composite panel;
    @Nullable
    private Table history;
    @Nullable
    private Table blame;
    /**
     * The file last shown; set only at the end of show, so it stays null until a blame reaches a
     * live panel.
     */
    @Nullable
    private DataSource current;
    /** The file's revisions the history shows, newest first. */
    @Nullable
    private List<BlameRevision> revisions;

    DeepGitBlameController(@NotNull DeepGitView view, @NotNull DeepGitModel model, @Nullable BlameModel initialModel,
                           @NotNull DialogParent viewContext, @NotNull DeepGitContext context) {
        this.view = view;
        this.model = model;
        this.blameModel = initialModel != null ? initialModel : new BlameModel();
        this.viewContext = viewContext;
        this.context = context;
    }

    @NotNull
    @Override
    public BlameModel getBlameModel() {
        return blameModel;
    }

    @NotNull
    @Override
    public DialogParent getParentWindow() {
        return viewContext;
    }

    @Override
    public void finishStartup(boolean openRegistration) {
        // Without openRegistration nothing happens; otherwise the registration action runs only if
        // it is a Runnable, and any other object is ignored.
        if (!openRegistration) {
            return;
        }
        final Object registerAction = context.getRegistration().getRegisterAction();
        if (registerAction instanceof Runnable) {
            ((Runnable) registerAction).run();
        }
    }

    @NotNull
    @Override
    public Composite createControl(@NotNull Composite parent, @Nullable Object state, @NotNull InvestigateActions actions, @NotNull ViewSettings settings) {
        final SashForm composite = new SashForm(parent, SWT.HORIZONTAL);
        history = createTable(composite, "Commit", "Author", "Date", "Message");
        blame = createTable(composite, "Commit", "Author", "Date", "Line", "Text");
        // Weights 2 and 3 give the history two fifths of the width and the blame three fifths.
        composite.setWeights(2, 3);
        final Table historyTable = history;
        historyTable.addListener(SWT.Selection, event -> {
            final int index = historyTable.getSelectionIndex();
            final DataSource source = current;
            // Row indexes match the list because show fills the history from that same list in its
            // order; nothing opens before the first show or for an index outside the list.
            if (source != null && revisions != null && index >= 0 && index < revisions.size()) {
                final BlameRevision revision = revisions.get(index);
                // open blocks while the blame runs, so it goes to the background runner; the null
                // line number means no blame line is selected.
                context.getRepository().execute(() -> open(source.getRoot(), revision.getPath(), revision.getCommitId(), null));
            }
        });
        panel = composite;
        return composite;
    }

    @NotNull
    private static Table createTable(@NotNull Composite parent, @NotNull String... columns) {
        // Only one row can be selected, highlighted across all columns; columns are added
        // left-aligned in the order given.
        final Table table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        for (String name : columns) {
            new TableColumn(table, SWT.LEFT).setText(name);
        }
        return table;
    }

    /**
     * Moves the blame position to the file; without a commit the file is blamed at HEAD. The blame
     * runs on the calling thread, the panel and the position are updated in the UI thread. The
     * first blame of a file also gives the history.
     */
    @Override
    public void open(@NotNull Path repositoryRoot, @NotNull RepoPath path, @Nullable CommitId commitId, @Nullable Integer lineNumber) {
        final DataSourceImpl source = DataSourceImpl.create(repositoryRoot, path);
        // With a null commitId the file is blamed at the commit HEAD points to now; resolveHead
        // fails for a repository without commits.
        final CommitId commit = commitId != null ? commitId : resolveHead(repositoryRoot);
        final BlameModel result;
        // The repository is closed once the blame is built, before the UI update is queued.
        try (GitRepository repository = GitRepository.openRepository(repositoryRoot, FileFilters.DEFAULT)) {
            result = new Annotator(new ClientConfig(repositoryRoot), repository, PathWalkBuilder.DEFAULTS.getFlags())
                    .generate(path, commit, ProgressDisplay.NONE, ProgressMonitor.NONE);
        } catch (MissingCredentialsException e) {
            // Missing credentials leave open as an unchecked WrappedException, and nothing is
            // shown.
            throw new WrappedException(e);
        }
        // SWT widgets may only be touched on the UI thread, so the tables are filled there.
        ResourceManager.runInUi(() -> show(source, commit, result, lineNumber));
    }

    /**
     * Shows the blame of the file at the commit, and the line (counted from 0) if given.
     */
    private void show(@NotNull DataSourceImpl source, @NotNull CommitId commit, @NotNull BlameModel result, @Nullable Integer lineNumber) {
        if (panel == null || panel.isDisposed() || history == null || blame == null) {
            // Before createControl or after dispose the result is dropped and current stays as it
            // was.
            return;
        }
        final List<BlameRevision> fileRevisions = result.getRevisions();
        // The history is kept when the list for the same root already holds this commit with this
        // path, as when one of its rows was chosen; another file or a commit missing from it
        // replaces the list with the new result's revisions.
        if (revisions == null || current == null || !current.getRoot().equals(source.getRoot())
                || revisions.stream().noneMatch(r -> r.getCommitId().equals(commit) && r.getPath().equals(source.getPath()))) {
            revisions = fileRevisions;
            history.removeAll();
            for (BlameRevision revision : fileRevisions) {
                final GitCommitInfo info = revision.getCommit();
                new TableItem(history, SWT.NONE).setText(new String[]{CommitIdFormat.shorten(revision.getCommitId()),
                        info != null ? info.getAuthorName() : "", info != null ? LineDetails.DATE_FORMAT.format(info.getDate()) : "",
                        info != null ? info.getSubject() : ""});
            }
        }
        // If several rows share the commit, the last one stays selected, since the table allows
        // one selection; setSelection sends no Selection event, so the listener does not open it
        // again.
        for (int i = 0; i < revisions.size(); i++) {
            if (revisions.get(i).getCommitId().equals(commit)) {
                history.setSelection(i);
            }
        }
        blame.removeAll();
        // The lines come from the first revision of the new result, even when the old history was
        // kept; an empty result leaves the blame table empty.
        final RevisionLines lines = fileRevisions.isEmpty() ? null : result.getLines(fileRevisions.get(0));
        for (int i = 0; lines != null && i < lines.getLineCount(); i++) {
            final BlameModel.BlameLine line = lines.getLine(i);
            final BlameRevision revision = line.getRevision();
            final GitCommitInfo info = revision != null ? revision.getCommit() : null;
            // Rows are numbered from 1 while lineNumber counts from 0; one trailing \n or \r\n is
            // cut, so "a = 1;\r\n" shows as "a = 1;".
            new TableItem(blame, SWT.NONE).setText(new String[]{revision != null ? CommitIdFormat.shorten(revision.getCommitId()) : "",
                    info != null ? info.getAuthorName() : "", info != null ? LineDetails.DATE_FORMAT.format(info.getDate()) : "",
                    String.valueOf(i + 1), line.getContent().replaceFirst("\\r?\\n$", "")});
        }
        for (Table table : new Table[]{history, blame}) {
            for (TableColumn column : table.getColumns()) {
                // Packing after filling sizes each column to its widest text.
                column.pack();
            }
        }
        // A line past the end, such as 7 for a five-line file, selects nothing, but the blame
        // model still receives it.
        if (lineNumber != null && lineNumber >= 0 && lineNumber < blame.getItemCount()) {
            blame.setSelection(lineNumber);
            blame.showSelection();
        }
        final PathAtCommit ref = new PathAtCommit(commit, source.getPath());
        final Anchor anchor = new Anchor() {
            @NotNull
            @Override
            public RootedRepository getRoot() {
                return source.getRepository();
            }

            @NotNull
            @Override
            public PathAtCommit getCommitPath() {
                return ref;
            }
        };
        // Set before the blame model moves, so getTitle already names the new file when select
        // runs.
        current = source;
        blameModel.select(new AnchoredPoint(anchor, ref), lineNumber, true, false);
    }

    @NotNull
    private static CommitId resolveHead(@NotNull Path repositoryRoot) {
        // findGitDir searches upward from the root for the Git directory; the JGit repository is
        // closed when the block ends.
        try (Repository repository = new FileRepositoryBuilder().findGitDir(repositoryRoot.toFile()).build()) {
            final ObjectId head = repository.resolve(Constants.HEAD);
            // resolve gives null while HEAD points to a branch with no commit yet.
            if (head == null) {
                throw new WrappedException("The repository " + repositoryRoot + " has no commit yet.");
            }
            return CommitId.fromNonNullId(head);
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }

    @NotNull
    @Override
    public String getTitle(boolean full) {
        // For src/Main.java the short title is Main.java and the full one adds the repository and
        // product name after dashes; with no file shown yet, both are the product name.
        final DataSource source = current;
        if (source == null) {
            return ProductInfo.getName();
        }
        final String file = source.getPath().getName();
        return full ? file + " - " + source.getRepository() + " - " + ProductInfo.getName() : file;
    }

    @Override
    public void dispose() {
        if (panel != null && !panel.isDisposed()) {
            // Disposing the panel also disposes both tables inside it.
            panel.dispose();
        }
        // With the field cleared, a blame result still queued for show returns early.
        panel = null;
    }
}
